/*
 * Opens a FullScreenImageDialog for the stored message string on each click, using the clicked
 * view's context. Mode 0 and every other mode take the same action.
 */
package unnamed;

import android.view.View;

public final class MessageClickListener implements View.OnClickListener {
    public final int mode;
    public final String message;

    public MessageClickListener(String message, int mode) {
        this.mode = mode;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                new FullScreenImageDialog(v.getContext(), message).show();
                break;
            default:
                new FullScreenImageDialog(v.getContext(), message).show();
                break;
        }
    }
}
