package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a JSON object body to an ObjectCallback. Mode 0 serves the user-template pages and mode 1
 * the favorite pages and the feedback form; both treat the response the same way. Runs on OkHttp's
 * background thread.
 */
public final class JsonResponseCallback implements Callback {
    public final ObjectCallback callback;
    public final int mode;

    public JsonResponseCallback(ObjectCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        e.getMessage();
        callback.onFailure2();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // A non-2xx status, a null body and unparsable JSON all end in onFailure2.
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful() && body != null) {
                String jsonStr = body.string();
                JSONObject json;
                try {
                    json = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    callback.onFailure2();
                    return;
                }
                callback.onSuccess(json);
            } else {
                response.code();
                callback.onFailure2();
            }
        }
    }
}
