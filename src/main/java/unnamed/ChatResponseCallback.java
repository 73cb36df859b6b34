/*
 * Handles the result of an OkHttp call made for a ChatTaskHandler. A successful response with a
 * body is parsed as JSON and passed to the handler's uploadImages. A network failure, a
 * non-success status, a missing body, or any exception during parsing or upload posts TaskRunnable
 * action 19 to the ChatPage's UI thread.
 */
package unnamed;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatResponseCallback implements Callback {
    public final ChatTaskHandler chat;

    public ChatResponseCallback(ChatTaskHandler chat) {
        this.chat = chat;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ChatTaskHandler owner = this.chat;
        // owner.target must be a ChatPage, or this cast throws before anything is posted.
        Activity source=(ChatPage) owner.target;
        source.runOnUiThread(new TaskRunnable(owner, 19));
    }

    @Override
    public void onResponse(Call call, Response response) {
        ChatTaskHandler owner = this.chat;
        Activity source=(ChatPage) owner.target;
        // try-with-resources closes the body when the block ends, including after an exception; a
        // null body is skipped.
        try (ResponseBody responseBody = response.body()) {
            if (response.isSuccessful() && responseBody != null) {
                String responseString = responseBody.string();
                JSONObject root = new JSONObject(responseString);
                root.toString();
                owner.uploadImages(root);
            } else {
                if (responseBody != null) {
                    responseBody.string();
                }
                response.code();
                source.runOnUiThread(new TaskRunnable(owner, 19));
            }
        } catch (Exception e) {

            source.runOnUiThread(new TaskRunnable(owner, 19));
        }
    }
}
