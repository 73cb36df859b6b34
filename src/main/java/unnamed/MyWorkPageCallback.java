/*
 * Handles paged results for the works list on ManageMyWorkPage. The one-argument constructor gives
 * mode 0 and the two-argument one gives mode 1. On success both modes parse the response's content
 * array with parseWorks and post a UiTask to the UI thread, mode 1 for the first load and 2
 * otherwise. Failures post MiscActionRunnable 8 or 9 to the UI thread.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.pages.ManageMyWorkPage;

public final class MyWorkPageCallback implements ObjectCallback {

    public final int mode;
    public final ManageMyWorkPage page;

    /**
     * Mode 0, the first-load variant.
     */
    public MyWorkPageCallback(ManageMyWorkPage manageMyWorkPage) {
        this.mode = 0;
        this.page = manageMyWorkPage;
    }

    @Override
    public final void onFailure2() {
        // Failure handling only posts a runnable; the page's fields are left unchanged here.
        switch (mode) {
            case 0: {
                ManageMyWorkPage manageMyWorkPage = this.page;
                manageMyWorkPage.runOnUiThread(new MiscActionRunnable(this, 8));
                return;
            }
            default: {
                ManageMyWorkPage manageMyWorkPage = this.page;
                manageMyWorkPage.runOnUiThread(new MiscActionRunnable(this, 9));
                return;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        switch (mode) {
            case 0: {
                // first page: also stores the page count
                int totalPages = json.optInt("totalPages");
                ManageMyWorkPage manageMyWorkPage = this.page;
                // currentPage is set to the response's totalPages; a response with totalPages 5
                // sets it to 5, and a missing key gives 0.
                manageMyWorkPage.currentPage = totalPages;
                json.optInt("totalElements");
                // selectedPosition is reset to 1 on every first load.
                manageMyWorkPage.selectedPosition = 1;
                final ArrayList works = ManageMyWorkPage.parseWorks(manageMyWorkPage, json.optJSONArray("content"));
                // The parsed list is captured in the UiTask, so the page's views are updated on
                // the UI thread, not the callback's thread.
                manageMyWorkPage.runOnUiThread(new UiTask(this, works, 1));
                return;
            }
            default: {
                System.currentTimeMillis();
                JSONArray content = json.optJSONArray("content");
                ManageMyWorkPage manageMyWorkPage = this.page;
                // Later pages leave currentPage and selectedPosition untouched and only hand the
                // parsed works to UiTask mode 2.
                final ArrayList works = ManageMyWorkPage.parseWorks(manageMyWorkPage, content);
                manageMyWorkPage.runOnUiThread(new UiTask(this, works, 2));
                return;
            }
        }
    }

    /**
     * The long argument only selects this overload and is not stored; it gives mode 1.
     */
    public MyWorkPageCallback(ManageMyWorkPage manageMyWorkPage, long unused) {
        this.mode = 1;
        this.page = manageMyWorkPage;
    }

}
