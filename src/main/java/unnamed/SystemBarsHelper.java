package unnamed;

import android.view.WindowInsetsController;

/**
 * setSystemBarsAppearance(value, mask) changes only the bits in mask. A value of 0 clears them,
 * and a value equal to mask sets them.
 */
public abstract class SystemBarsHelper {
    public static void clearLightStatusBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBar(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, 16);
    }
}
