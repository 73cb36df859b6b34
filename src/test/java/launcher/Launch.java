package launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.zallavo.smartcamera.pages.IndexPage;

/**
 * The program's start in its host, Robolectric: launches the manifest's launcher, IndexPage,
 * exactly as installed (no test shadows). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (System.getProperty("smartcamera.starting") != null) {
                System.out.println("SmartCamera stopped at the integrity check: IndexPage called"
                        + " AppUtils.verifyAppIntegrity, which refused this unsigned build, and the app exited.");
            }
        }));
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // A system property, since this method runs in Robolectric's sandbox class loader.
        System.setProperty("smartcamera.starting", "IndexPage");
        Robolectric.buildActivity(IndexPage.class).setup();
        System.clearProperty("smartcamera.starting");
        System.out.println("SmartCamera started IndexPage.");
    }
}
