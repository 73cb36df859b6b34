/*
 * Applies a favorite change on a template page: mode 0 marks the item as a favorite and any other
 * mode clears it. Both paths set the callback's checkbox, store the state in page.favState, and
 * set an OK result carrying imageId, templateId and newFavState. Whatever screen started the page
 * can read that result once the page finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class FavoriteToggleRunnable implements Runnable {
    public final int mode;
    public final TemplateSelectCallback owner;

    public FavoriteToggleRunnable(TemplateSelectCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        TemplateSelectCallback callback;
        Intent resultIntent;
        switch (this.mode) {
            case 0:
                callback = this.owner;
                callback.checkBox.setChecked(true);
                callback.page.favState = true;
                resultIntent = new Intent();
                resultIntent.putExtra("imageId", callback.page.imageId);
                resultIntent.putExtra("templateId", callback.page.templateId);
                resultIntent.putExtra("newFavState", true);
                // setResult does not close the page; the intent is delivered only when the page
                // finishes, and a later toggle replaces it.
                callback.page.setResult(Activity.RESULT_OK, resultIntent);
                return;
            default:
                callback = this.owner;
                callback.checkBox.setChecked(false);
                callback.page.favState = false;
                resultIntent = new Intent();
                resultIntent.putExtra("imageId", callback.page.imageId);
                resultIntent.putExtra("templateId", callback.page.templateId);
                resultIntent.putExtra("newFavState", false);
                callback.page.setResult(Activity.RESULT_OK, resultIntent);
        }

    }
}
