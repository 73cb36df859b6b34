/*
 * Supplies a View.OnUnhandledKeyEventListener whose only method never returns; each call throws
 * NullPointerException.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {

    @Override
    public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        throw null;
    }
}
