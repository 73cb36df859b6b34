/*
 * Handles the result of a chat photo request for one ChatMessage in ChatMessageAdapter. On success
 * it stores the whole array on the adapter as pending items and parses at most the first four
 * entries into the list held by resultRef. It then hands UI work to ChatMessageUpdater on the
 * page's UI thread. On failure it clears the adapter's loading flag and posts TaskRunnable mode
 * 11.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;

public final class ChatRequestCallback implements ArrayCallback {
    public final ChatMessageAdapter host;      // Adapter
    public final ChatMessage        message;   // chatMessage
    public final ArrayList          results;
    public final int                index;
    public final AtomicReference     resultRef;
    public ChatRequestCallback(ChatMessageAdapter host,  ChatMessage message,
                               AtomicReference resultRef,
                               ArrayList      results,
                               int            index) {
        this.host  = host;
        this.message   = message;
        this.resultRef = resultRef;
        this.results = results;
        this.index = index;

    }

    /**
     * 请求成功：解析前 4 条 JSON 并更新消息
     */
    @Override
    public void onSuccess(JSONArray jsonArray) {
        host.latestIndex = 0;
        host.pendingItems = jsonArray;
        message.isStreaming = true;
        // Reads indices 0–3, or fewer when the array is shorter.
        for (int i = 0; i < 4 && i < jsonArray.length(); i++) {

            JSONObject json = jsonArray.optJSONObject(i);

            Objects.toString(json);
            jsonArray.toString();

            FirstPagePhoto  parsed = host.parseFirstPagePhoto(json);

            List<FirstPagePhoto> list = (List<FirstPagePhoto>) resultRef.get();
            // When resultRef holds no list, the parsed photo is dropped, although the pending
            // array still holds its entry.
            if (list != null)  list.add(parsed);
        }
        // Only the updater is dispatched with runOnUiThread; the adapter and message fields above
        // are set on whichever thread calls onSuccess.
        host.chatPage.runOnUiThread(new ChatMessageUpdater(this, resultRef, results, message, index));

    }

    /**
     * 请求失败：结束加载状态并在主线程处理
     */
    @Override
    public void onFailure() {

        host.isLoading = false;

        host.chatPage.runOnUiThread(new TaskRunnable(this,11));
    }
}
