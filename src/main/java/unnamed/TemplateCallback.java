package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.FirstPagePhoto;

/**
 * Result of a template search for SearchAllTabFragment. Both methods are called on OkHttp's
 * background thread and post their work to the fragment's UI thread.
 */
public final class TemplateCallback {
    public final SearchAllTabFragment fragment;

    public TemplateCallback(SearchAllTabFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the templates from "content", in the same entry format as the image template feed. A
     * missing array gives an empty list, which clears the results.
     */
    public final void onResult(JSONObject json) {
        // parsePhotos does not use its fragment argument.
        ArrayList<FirstPagePhoto> photos = SearchHottestTabFragment.parsePhotos(null, json.optJSONArray("content"));
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new TemplateListRunnable(this, photos, 0));
        }
    }

    public final void onError(String message) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ResultRunnable(this, message, 0));
        }
    }
}
