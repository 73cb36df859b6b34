/*
 * Receives the JSON result of a favorites request for ManageFavPage and passes the parsed list, or
 * a failure, to the page's UI thread. mode picks the follow-up tasks. On failure, mode 0 posts
 * MiscActionRunnable 5 and mode 1 posts 6. On success, mode 0 posts DispatchTask 29 and mode 1
 * posts UiTask 0.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.pages.ManageFavPage;

// mode 0 also records the paging state before handing the parsed list to the UI.
public final class FavPageCallback implements ObjectCallback {
    /**
     * 0 from the one-argument constructor, 1 from the two-argument one.
     */
    public final int mode;
    public final ManageFavPage page;

    public FavPageCallback(ManageFavPage page) {
        this.mode = 0;
        this.page = page;
    }

    /**
     * pad is not read; the extra parameter only selects mode 1.
     */
    public FavPageCallback(ManageFavPage page, long pad) {
        this.mode = 1;
        this.page = page;
    }

    @Override
    public final void onFailure2() {
        switch (this.mode) {
            case 0: {
                ManageFavPage fp = this.page;
                fp.runOnUiThread(new MiscActionRunnable(this, 5));
                return;
            }
            default: {
                ManageFavPage fp = this.page;
                fp.runOnUiThread(new MiscActionRunnable(this, 6));
                return;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        switch (this.mode) {
            case 0: {
                // Only mode 0 touches paging. totalPages goes into currentPage and selectedPosition
                // restarts at 1. totalElements is read but not kept.
                int totalPages = json.optInt("totalPages");
                ManageFavPage fp = this.page;
                fp.currentPage = totalPages;
                json.optInt("totalElements");
                fp.selectedPosition = 1;
                // optJSONArray gives null when content is missing or is not an array, and that
                // null is passed on to parseFavorites.
                JSONArray arr = json.optJSONArray("content");
                ArrayList parsed = ManageFavPage.parseFavorites(fp, arr);
                fp.runOnUiThread(new DispatchTask(this, parsed, 29));
                return;
            }
            // Mode 1 leaves currentPage and selectedPosition unchanged and posts through UiTask
            // instead.
            default: {
                System.currentTimeMillis();
                JSONArray array = json.optJSONArray("content");
                ManageFavPage fp = this.page;
                ArrayList parsed = ManageFavPage.parseFavorites(fp, array);
                fp.runOnUiThread(new UiTask(this, parsed, 0));
                return;
            }
        }
    }
}
