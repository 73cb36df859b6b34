package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Pairs a bitmap with a rectangle. Both references are stored exactly as given.
 */
public final class BoundedBitmap {
    public BoundedBitmap(Bitmap bmp, RectF r) {
        this.bounds = r;
        this.bitmap = bmp;
    }

    public final RectF bounds;
    public final Bitmap bitmap;
}
