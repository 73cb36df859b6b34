/*
 * Exposes a native routine from native-lib that rotates an NV21 frame of width w and height h by
 * angle into nv21Dst.
 */
package site.zallavo.smartcamera.utils.camerautils;

public abstract class YuvUtil {
    
    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
        }
    }
    
    public static native void nv21Rotate(byte[] nv21Src, byte[] nv21Dst, int w, int h, int angle);
}
