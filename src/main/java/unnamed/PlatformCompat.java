/*
 * Static wrappers, each around one platform call: bitmap decode-option colour fields, the sRGB
 * colour space, a configuration's colorMode, Canvas.clipOutRect, and Files.walkFileTree. These
 * colour, clip and java.nio.file APIs are available only from Android API level 26.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

public abstract class PlatformCompat {

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static ColorSpace sRgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static FileSystemException createFileSystemException(String message) {
        // Only creates the exception; the caller decides whether to throw it.
        return new FileSystemException(message);
    }

    public static void noOp() {}

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void walkFileTree(Path path, Set set, FileVisitor visitor) {
        try {
            // A maxDepth of 1 visits the start path and its direct entries only, without
            // descending further.
            Files.walkFileTree(path, set, 1, visitor);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler. Checked
            // IOException from the walk reaches callers undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
