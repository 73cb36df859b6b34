/*
 * Runs two integrity checks: a native signature check from native-lib, and a Java check that the
 * running Application class matches the class name declared in the app info. The two Java-wrapped
 * entry points return false rather than throwing on any failure they catch.
 */
package site.zallavo.smartcamera.utils;

import android.content.Context;

public class SecurityUtils {
    static {
        try {
            // A load failure is swallowed here, so a later verifySignature call throws
            // UnsatisfiedLinkError, which checkAppIntegrity catches as a Throwable and turns into
            // false.
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Verify app signature
     * 验证应用签名
     */
    public native static boolean verifySignature(Context context);

    /**
     * Verify Application class configuration
     * 验证Application类配置
     */
    public static boolean verifyApplicationClass(Context context) {
        try {
            String configuredClass = context.getApplicationInfo().className;
            String currentClass = context.getApplicationContext().getClass().getName();
            return configuredClass != null && configuredClass.equals(currentClass);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkAppIntegrity(Context context) {
        try {
            return verifySignature(context);
        } catch (Throwable t) {
            return false;
        }
    }
}
