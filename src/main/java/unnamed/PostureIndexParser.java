package unnamed;

import org.json.JSONObject;

/**
 * Turns the pose status index into the sentence Xiaohui speaks. The template's picture columns
 * (E22) are a JSON object keyed by the index, either at top level or under "data"; the text found
 * there goes to FloatCallbacks.setSpeechText. Failures speak the error message instead.
 */
public final class PostureIndexParser {
    public final int index;
    public final FloatCallbacks floatCallbacks;
    public final ErrorCallback callback;

    public PostureIndexParser(int index, FloatCallbacks floatCallbacks) {
        this.index = index;
        this.floatCallbacks = floatCallbacks;
        this.callback = floatCallbacks::setSpeechText;
    }

    public void onResult(JSONObject json) {
        JSONObject columns = json.optJSONObject("data");
        if (columns == null) {
            columns = json;
        }
        String text = columns.optString(String.valueOf(this.index), "");
        if (text.isEmpty()) {
            callback.onError("请调整一下姿势");
            return;
        }
        floatCallbacks.setSpeechText(text);
    }
}
