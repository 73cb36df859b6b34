/*
 * An OkHttp callback whose kind selects how a reply or failure is handled. No branch passes a
 * value on; the effects are closing the response body and, for kind 1, printing the stack trace of
 * a failure.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseCallback implements Callback {
    public final int kind;

    public ResponseCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        switch (kind) {
            case 0:
                exception.getMessage();
                break;
            case 1:
                exception.printStackTrace();
                break;
            default:
                exception.getMessage();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 0:
                // The try-with-resources block closes the body after the check, which releases the
                // connection even though the body is never read.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        response.code();
                    }
                }
                break;
            case 1:
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        response.code();
                    } else {

                        // body.string() reads the whole body into memory and can be called only
                        // once per response.
                        String jsonData = body.string();
                        // A reply that is not JSON or has no "msg" key raises JSONException, which
                        // is caught and ignored.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String msg = jsonObject.getString("msg");
                        } catch (JSONException e) {
                        }
                    }
                }
                break;
            default:
                // Unlike kinds 0 and 1, this branch catches any exception from reading the body,
                // including IOException, so it does not throw out of onResponse.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
        }
    }
}
