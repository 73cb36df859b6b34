/*
 * Wraps a native detection routine from native-lib that takes a model path, a bitmap and the
 * overlay size and returns a float array.
 */
package site.zallavo.smartcamera.utils.camerautils;

import android.graphics.Bitmap;

public class CVDetector {

    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public native float[] detectAndDrawBoxFromBitmap(String modelPath, Bitmap bitmap, int overlayWidth, int overlayHeight);
}
