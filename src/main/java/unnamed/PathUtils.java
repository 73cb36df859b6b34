/*
 * Static helpers that build java.nio paths and create a temporary directory.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

public abstract class PathUtils {
    public static FileSystemException deleteFailure() {
        // The message points to suppressed exceptions for the individual failures.
        return new FileSystemException("Failed to delete one or more files. See suppressed exceptions for details.");
    }

    public static Path parentPath(String[] parts) {
        // Example: parts a and b give ../a/b.
        return Paths.get("..", parts);
    }

    public static Path pathOf(String[] parts) {
        // An empty first element leaves a relative path of the parts alone, e.g. a and b give a/b.
        return Paths.get("", parts);
    }

    public static Path resolveFrom(String[] relativeChildParts, String parentPathString) {
        return Paths.get(parentPathString, relativeChildParts);
    }

    public static Path createTempDir(FileAttribute[] emptyAttrs) throws IOException {
        // Created in the default temporary-file directory with a fixed name prefix and the given
        // attributes.
        return Files.createTempDirectory("onnxruntime-java", emptyAttrs);
    }
}
