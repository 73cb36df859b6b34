/*
 * Turns a successful photo-list response into a list with MyPhotosFragment.parsePhotos on the
 * callback's own thread. That list then goes to a DispatchTask (mode 1) run on the activity's UI
 * thread; failures are ignored.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentLoadCallback implements ObjectCallback {
    public final MyPhotosFragment owner;

    public ContentLoadCallback(MyPhotosFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // optJSONArray returns null when "content" is missing or not an array, and that null is
        // passed on to parsePhotos unchanged.
        JSONArray contentArray = result.optJSONArray("content");
        MyPhotosFragment fragment = this.owner;
        ArrayList parsedPhotos = MyPhotosFragment.parsePhotos(fragment, contentArray);
        fragment.getActivity().runOnUiThread(new DispatchTask(this, parsedPhotos, 1));
    }

    @Override
    public void onFailure2() {
    }
}
