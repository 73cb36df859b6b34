/*
 * Click listener for a FloatCallbacks owner. Mode 0 forwards to the page's float-button handler.
 * Any other mode shows the angle adjuster dialog on the page's support fragment manager.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final FloatCallbacks owner;

    public DialogClickListener(int mode, FloatCallbacks floatCallbacks) {
        this.mode = mode;
        this.owner = floatCallbacks;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.page.onFloatButtonClick();
                return;
            default:
                FragmentActivity fragmentActivity = owner.page;
                fragmentActivity.getClass();
                // The tag lets the fragment manager look this dialog up later by name.
                new AngleAdjusterDialogFragment().show(fragmentActivity.getSupportFragmentManager(), "AngleAdjusterDialogFragment");
                return;
        }
    }
}
