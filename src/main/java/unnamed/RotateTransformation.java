/*
 * Glide bitmap transformation that rotates a bitmap by a fixed angle and then scales it to exactly
 * outWidth by outHeight.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class RotateTransformation extends BitmapTransformation {
    public final int degrees;

    /**
     * 构造函数，旋转角度固定为360度
     */
    public RotateTransformation() {
        // 360 degrees is a full turn, so the orientation is unchanged and the visible effect is
        // the scaling in transform.
        this.degrees = 360;
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        // The output is stretched to the exact target size, so the aspect ratio is not kept; a
        // 400x300 bitmap with a 200x200 target comes out 200x200.
        return Bitmap.createScaledBitmap(rotatedBitmap, outWidth, outHeight, true);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key includes the angle, giving "rotate360", so cached results would differ if
        // degrees differed.
        messageDigest.update(("rotate" + degrees).getBytes(Key.CHARSET));
    }
}
