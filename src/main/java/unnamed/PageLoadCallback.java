/*
 * Handles a page of results for FirstPageFragment. Both branches store totalPages in the
 * fragment's pageIndex, parse the content array through FirstPageFragment.parsePhotos and post a
 * UI task while the fragment still has an activity; pageKind 0 posts DelayedUpdateTask and any
 * other value DelayedRefreshTask. onFailure splits the same way between a network check task and a
 * refresh error task.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PageLoadCallback implements ResultCallback {
    /**
     * 0 selects the first-load tasks and any other value the refresh tasks, in both onSuccess and
     * onFailure.
     */
    public final int pageKind;
    public final FirstPageFragment fragment;

    public PageLoadCallback(FirstPageFragment fragment, int pageKind) {
        this.pageKind = pageKind;
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JSONObject data) {
        switch (pageKind) {
            case 0:
                // optInt yields 0 when totalPages is missing, so pageIndex becomes 0 in that case.
                int totalPages = data.optInt("totalPages");
                FirstPageFragment page = this.fragment;
                page.pageIndex = totalPages;
                // Parsing runs on the callback's thread; only the UI update is posted.
                ArrayList photos = FirstPageFragment.parsePhotos(page, data.optJSONArray("content"));
                Activity activity = page.getActivity();
                // With no activity the parsed list is dropped, but pageIndex has already been
                // updated.
                if (activity != null) {
                    activity.runOnUiThread(new DelayedUpdateTask(this, photos, 0));
                }
                return;
            default:
                int refreshedTotalPages = data.optInt("totalPages");
                FirstPageFragment refreshedPage = this.fragment;
                refreshedPage.pageIndex = refreshedTotalPages;
                // Same steps as case 0; only the posted task differs.
                ArrayList refreshedPhotos = FirstPageFragment.parsePhotos(refreshedPage, data.optJSONArray("content"));
                Activity refreshActivity = refreshedPage.getActivity();
                if (refreshActivity != null) {
                    refreshActivity.runOnUiThread(new DelayedRefreshTask(this, refreshedPhotos, 0));
                }
                return;
        }
    }

    @Override
    public final void onFailure() {
        // The failure handling follows the same split as onSuccess. Each branch posts only while
        // the fragment still has an activity.
        switch (pageKind) {
            case 0:
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    // FirstPageNetworkCheckTask mode 0 handles a failed first load on the UI
                    // thread.
                    activity.runOnUiThread(new FirstPageNetworkCheckTask(this, 0));
                }
                return;
            default:
                Activity errorActivity = fragment.getActivity();
                if (errorActivity != null) {
                    errorActivity.runOnUiThread(new RefreshErrorRunnable(this, 0));
                }
                return;
        }
    }
}
