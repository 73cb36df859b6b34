/*
 * Checks app start-up in Robolectric: the Application must be XiaoHuiUtil with its
 * lifecycleCallbacks set. Setting up IndexPage must then lead to a CameraPage start no sooner than
 * 800 ms later, launched as the root of a fresh task.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.IndexPage;
import site.zallavo.smartcamera.utils.XiaoHuiUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void launcherOpensCameraPageAfterDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiaoHuiUtil);
        assertNotNull(((XiaoHuiUtil) app).lifecycleCallbacks);

        long start = System.currentTimeMillis();
        Robolectric.buildActivity(IndexPage.class).setup();
        Intent next = null;
        // Polls every 50 ms for up to 30 s of wall-clock time, idling the main looper each round
        // so posted work runs; getNextStartedActivity hands back each recorded start only once.
        while (next == null && System.currentTimeMillis() - start < 30000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(System.currentTimeMillis() - start >= 800);
        assertEquals(CameraPage.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags: CameraPage replaces the launcher's task instead of stacking on
        // top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
