package unnamed;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.MyWorksPhoto;

/**
 * Results for MyWorksFragment. Mode 0 is the upload of new works, mode 1 the full reload of the
 * works list, mode 2 the first page and mode 3 (the long constructor) a further page. All methods
 * run on OkHttp's background thread and post to the fragment's UI thread; a detached fragment
 * drops the result.
 */
public final class PageDataCallback implements LoadCallback, ArrayResultCallback, ObjectCallback {
    public final MyWorksFragment fragment;
    public final int mode;

    public PageDataCallback(MyWorksFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    /**
     * Request for the next page. The start time is not kept.
     */
    public PageDataCallback(MyWorksFragment fragment, long startTime) {
        this.fragment = fragment;
        this.mode = 3;
    }

    private void post(Runnable runnable) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    // Upload finished (mode 0).
    @Override
    public void onSuccess() {
        post(new ToastRunnable(this, 1));
    }

    @Override
    public void onError() {
        post(new ToastRunnable(this, 0));
    }

    // Whole list reloaded (mode 1): the list that the adapter shows is refilled, upload tile first.
    @Override
    public void onSuccess(JSONArray data) {
        ArrayList<MyWorksPhoto> parsed = MyWorksFragment.parsePhotos(fragment, data);
        post(() -> {
            fragment.works.clear();
            fragment.works.add(new MyWorksPhoto());
            fragment.works.addAll(parsed);
            fragment.worksAdapter.notifyDataSetChanged();
        });
    }

    // One page (modes 2 and 3). nextPage holds the next page to request and pageCount the
    // page count reported by the server.
    @Override
    public void onSuccess(JSONObject obj) {
        ArrayList items = MyWorksFragment.parsePhotos(fragment, obj.optJSONArray("content"));
        if (mode == 2) {
            fragment.pageCount = obj.optInt("totalPages");
            fragment.nextPage = 1;
            post(new UiTask(this, items, 10));
        } else {
            post(new UiTask(this, items, 9));
        }
    }

    @Override
    public void onFailure2() {
        switch (mode) {
            case 1:
                post(new WorksReloadRunnable(this, 1));
                break;
            default:
                fragment.loading = false;
                post(new MiscActionRunnable(this, 10));
                break;
        }
    }
}
