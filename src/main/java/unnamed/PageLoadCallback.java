package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * pageKind 0 feeds an update task, and any other value feeds a refresh task. The parsing is the
 * same for both.
 */
public final class PageLoadCallback implements ResultCallback {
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
                // optInt gives 0 when "totalPages" is missing, and optJSONArray gives null for a
                // missing "content".
                int totalPages = data.optInt("totalPages");
                FirstPageFragment main = this.fragment;
                main.pageIndex = totalPages;
                // Parsing runs on the callback's thread. Only the finished list is posted to the
                // UI thread.
                ArrayList photos = FirstPageFragment.parsePhotos(main, data.optJSONArray("content"));
                Activity activity = main.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DelayedUpdateTask(this, photos, 0));
                }
                return;
            default:
                int totalPages2 = data.optInt("totalPages");
                FirstPageFragment main2 = this.fragment;
                main2.pageIndex = totalPages2;
                ArrayList photos2 = FirstPageFragment.parsePhotos(main2, data.optJSONArray("content"));
                Activity activity2 = main2.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new DelayedRefreshTask(this, photos2, 0));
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
                    activity.runOnUiThread(new FirstPageNetworkCheckTask(this, 0));
                }
                return;
            default:
                Activity activity2 = fragment.getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new RefreshErrorRunnable(this, 0));
                }
                return;
        }
    }
}
