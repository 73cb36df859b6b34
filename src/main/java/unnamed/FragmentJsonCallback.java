package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FragmentJsonCallback implements ObjectCallback {
    public final FavoritesFragment fragment;

    public FragmentJsonCallback(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // optJSONArray returns null when "content" is missing or is not an array. That null is
        // passed on to parsePhotos.
        JSONArray contentArray = jsonObject.optJSONArray("content");

        ArrayList photos = FavoritesFragment.parsePhotos(fragment, contentArray);

                // Parsing stays on the callback's thread, and only the list update (UiTask mode 4)
                // moves to the UI thread. A detached fragment has no activity, and the update is
                // then dropped.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new UiTask(this, photos, 4));
                }
    }

    /**
     * A failure leaves the fragment unchanged.
     */
    @Override
    public void onFailure2() {
        
    }

}
