/*
 * Receives hot-tab page results on the request's thread and stores the server's page count in the
 * fragment. It then posts the list update or the failure handling to the fragment's activity UI
 * thread. Nothing is posted once the fragment is detached.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Mode 0 finishes through RefreshRunnable or RefreshFailureRunnable. Other modes use
 * RefreshListRunnable or NetworkRetryRunnable.
 */
public final class HotTabPageCallback implements ResultCallback {
    public final int mode;
    public final SearchHottestTabFragment fragment;

    public HotTabPageCallback(SearchHottestTabFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onFailure() {
        switch (this.mode) {
            case 0:
                // getActivity is null for a detached fragment, and the failure is then dropped
                // without any UI change.
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new RefreshFailureRunnable(this, 0));
                }
                return;
            default:
                Activity retryActivity = this.fragment.getActivity();
                if (retryActivity != null) {
                    retryActivity.runOnUiThread(new NetworkRetryRunnable(this, 0));
                }
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (this.mode) {
            case 0:
                // optInt gives 0 when totalPages is missing. Parsing runs on the calling thread,
                // and only the list update is posted to the UI thread.
                int totalPages = response.optInt("totalPages");
                SearchHottestTabFragment refreshFragment = this.fragment;
                // page holds the total page count, not the current page. HotTabRefreshListener
                // picks a random page below it, so 0 makes the next refresh ask for page 0.
                refreshFragment.page = totalPages;
                ArrayList refreshedPhotos = SearchHottestTabFragment.parsePhotos(refreshFragment, response.optJSONArray("content"));
                Activity activity = refreshFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new RefreshRunnable(this, refreshedPhotos, 0));
                }
                return;
            default:
                // HotTabRefreshListener uses mode 1, so this branch serves pull-to-refresh. The
                // stored count bounds the next random pick, just as in mode 0.
                int pageCount = response.optInt("totalPages");
                SearchHottestTabFragment listFragment = this.fragment;
                listFragment.page = pageCount;
                ArrayList loadedPhotos = SearchHottestTabFragment.parsePhotos(listFragment, response.optJSONArray("content"));
                Activity listActivity = listFragment.getActivity();
                if (listActivity != null) {
                    listActivity.runOnUiThread(new RefreshListRunnable(this, loadedPhotos, 0));
                }
                return;
        }
    }
}
