/*
 * Handles a recommendation response for a CameraPage: it gives the page a new empty recommend
 * list, then either posts the returned images to the UI thread or posts a fallback task and a
 * delayed clear. scheduleRetry posts ClearListRunnable code 1 to the main looper after two
 * seconds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.pages.CameraPage;

public final class RecommendHandler {
    public final CameraPage page;
    public final boolean isRefresh;
    public final ArrayList recommendedImages;

    public RecommendHandler(CameraPage page, long requestTime, boolean isRefresh, ArrayList recommendedImages) {
        this.page = page;
        this.isRefresh = isRefresh;
        this.recommendedImages = recommendedImages;
    }

    public final void scheduleRetry() {
        new Handler(Looper.getMainLooper()).postDelayed(new ClearListRunnable(this, 1), 2000L);
    }

    public final void handleResponse(JSONObject response) {
        System.currentTimeMillis();
        Objects.toString(response);
        // optJSONArray returns null for a missing key or a non-array value, which takes the same
        // path as an empty array.
        JSONArray recommended = response.optJSONArray("recommended_images");
        ArrayList list = new ArrayList();
        this.page.recommendList = list;
        if (recommended != null && recommended.length() != 0) {
            this.page.runOnUiThread(new CallbackRunnable(this, recommended, this.isRefresh, 0));
            // Cleared once the UI runnable is posted; that runnable is given the JSON array
            // directly.
            this.recommendedImages.clear();
        } else {
            this.page.runOnUiThread(new TaskRunnable(this, 5));
            // Like scheduleRetry, this waits 2000 ms, but it posts through the page's
            // delayHandler.
            this.page.delayHandler.postDelayed(new ClearListRunnable(this, 0), 2000L);
        }
    }
}
