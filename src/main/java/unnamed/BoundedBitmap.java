/*
 * Pairs a Bitmap with a RectF of bounds; both references are stored as passed, without copying.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class BoundedBitmap {
    public BoundedBitmap(Bitmap bitmap, RectF bounds) {
        this.bounds = bounds;
        this.bitmap = bitmap;
    }

    public final RectF bounds;
    public final Bitmap bitmap;
}
