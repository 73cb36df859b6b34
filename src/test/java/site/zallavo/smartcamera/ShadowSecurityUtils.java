package site.zallavo.smartcamera;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import site.zallavo.smartcamera.utils.SecurityUtils;

/**
 * Test-only: lets the test JVM stand where a signed install stands, so tests begin behind the
 * integrity check. Registered for the test packages in robolectric.properties; nothing in
 * src/main refers to it, and the README's start runs without it.
 */
@Implements(SecurityUtils.class)
public class ShadowSecurityUtils {
    @Implementation
    public static boolean verifySignature(Context context) {
        return true;
    }
}
