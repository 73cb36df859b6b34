/*
 * Both kinds handle success the same way. They store the response's totalPages in the fragment's
 * pageIndex and parse its "content" array into photos, then differ only in the runnable posted:
 * kind 0 uses ListRefreshTask or NetworkCheckTask, every other kind RefreshTask or
 * DelayedNetworkCheck. Each post goes through getActivity, which is null while the fragment is
 * detached. In that case the parsed photos are dropped, but pageIndex has already been updated.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles a paged search response for SearchLatestTabFragment; kind selects
 * which UI task is posted on success or failure.
 */
public final class PageCallback implements ResultCallback {

    public final SearchLatestTabFragment fragment;
    public final int kind;

    public PageCallback(SearchLatestTabFragment fragment, int kind) {
        this.kind    = kind;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        switch (this.kind) {

            case 0: {
                // optInt returns 0 when the key is missing, so a response without totalPages sets
                // pageIndex to 0.
                int newTotalPages = response.optInt("totalPages");
                SearchLatestTabFragment search = this.fragment;
                // pageIndex receives the total page count, not a current index. Example:
                // totalPages 7 stores 7.
                search.pageIndex = newTotalPages;
                ArrayList photos = SearchLatestTabFragment.parsePhotos(
                        search, response.optJSONArray("content"));
                Activity activity = search.getActivity();
                // Null while the fragment is not attached to an activity; the parsed photos are
                // then discarded.
                if (activity != null) {
                    activity.runOnUiThread(new ListRefreshTask(this, photos, 0));
                }
                break;
            }

            // Used for every kind other than 0.
            default: {
                int newTotalPages = response.optInt("totalPages");
                SearchLatestTabFragment search = this.fragment;
                search.pageIndex = newTotalPages;
                ArrayList photos = SearchLatestTabFragment.parsePhotos(
                        search, response.optJSONArray("content"));
                Activity activity = search.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new RefreshTask(this, photos, 0));
                }
                break;
            }
        }
    }

    @Override
    public void onFailure() {
        switch (this.kind) {

            case 0: {
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new NetworkCheckTask(this, 0));
                }
                break;
            }

            default: {
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DelayedNetworkCheck(this, 0));
                }
                break;
            }
        }
    }
}
