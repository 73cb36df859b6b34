/*
 * Runs a deferred toolbar action: mode 0 collapses an expanded action view, and every other mode
 * invalidates the menu so it is rebuilt.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarRunnable implements Runnable {
    public final int mode;
    public final Toolbar toolbar;

    public ToolbarRunnable(Toolbar toolbar, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.toolbar.collapseActionView();
        } else {
            this.toolbar.invalidateMenu();
        }
    }
}
