package unnamed;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.MyWorksPhoto;

/**
 * Results for FindIdeaWorksFragment. Mode 0 is the upload of new works, mode 2 the first page and mode 3
 * (the long constructor) a further page. All methods run on OkHttp's background thread and post to
 * the fragment's UI thread; a detached fragment drops the result.
 */
public final class FragmentCallback implements LoadCallback, ObjectCallback {
    public final FindIdeaWorksFragment fragment;
    public final int mode;

    public FragmentCallback(FindIdeaWorksFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    /**
     * Request for the next page. The start time is not kept.
     */
    public FragmentCallback(FindIdeaWorksFragment fragment, long startTime) {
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
        post(new WorksUploadToastRunnable(this, 1));
    }

    @Override
    public void onError() {
        post(new WorksUploadToastRunnable(this, 0));
    }

    // One page (modes 2 and 3). nextPage holds the next page to request and pageCount the
    // page count reported by the server.
    @Override
    public void onSuccess(JSONObject obj) {
        ArrayList<MyWorksPhoto> items = FindIdeaWorksFragment.parsePhotos(fragment, obj.optJSONArray("content"));
        if (mode == 2) {
            fragment.pageCount = obj.optInt("totalPages");
            fragment.nextPage = 1;
            post(new DispatchTask(this, items, 26));
        } else {
            post(new DispatchTask(this, items, 25));
        }
    }

    // A failed page load shows the failure toast through TaskRunnable's default case.
    @Override
    public void onFailure2() {
        fragment.isLoading = false;
        post(new TaskRunnable(this, 29));
    }
}
