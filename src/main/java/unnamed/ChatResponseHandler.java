/*
 * Takes the results of network requests and turns them into UI work for one of two screens, chosen
 * by the kind each constructor fixes. For kind 0, a chat bot message, onSuccess(JSONArray) stores
 * the image array on the adapter and message, parses up to four photos into photoList and posts a
 * WorkRunnable to the chat page's UI thread. For kind 0, onFailure schedules an ActionRunnable two
 * seconds later unless the last message is already an error. For kind 1, onSuccess() and onFailure
 * post a FavToggleTask with 0 or 1 on the template page's UI thread. The untyped fields are cast
 * per kind, so a method used with the other kind's objects throws ClassCastException.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.TemplateDetailPage;

/**
 * Result callback shared by the chat recommendations (kind 0) and the
 * template detail page (kind 1).
 */
public final class ChatResponseHandler implements ArrayCallback, LoadListener {

    /**
     * Fields are shared across kinds. kind 0: context BotMessageViewHolder, item ChatMessage,
     * defaultPhoto ChatPage, model AtomicReference. kind 1: context TemplateDetailPage,
     * item CheckBox, defaultPhoto and model MyPagePhoto.
     */
    public final Object defaultPhoto;

    /**
     * Kind 0 appends parsed photos here without clearing it first, so any entries the caller put
     * in beforehand stay and count toward the non-empty check below.
     */
    public final ArrayList photoList;

    public final Object model;
    public final Object context;

    public final Object item;

    /**
     * Set only to 0 or 1 by the two constructors; onFailure sends every value other than 0 down
     * the template-page branch.
     */
    public final int kind;

    public ChatResponseHandler(TemplateDetailPage page, CheckBox checkBox, MyPagePhoto defaultPhoto, MyPagePhoto model, ArrayList photoList) {
        kind = 1;
        this.context      = page;
        this.item         = checkBox;
        this.defaultPhoto = defaultPhoto;
        this.model        = model;
        this.photoList    = photoList;
    }

    public ChatResponseHandler(BotMessageViewHolder holder, ChatMessage message, ArrayList photoList, ChatPage chatPage, AtomicReference requestRef) {
        kind = 0;
        this.context      = holder;
        this.item         = message;
        this.photoList    = photoList;
        this.defaultPhoto = chatPage;
        this.model        = requestRef;
    }

    public void onSuccess(JSONArray images) {
        BotMessageViewHolder holder = (BotMessageViewHolder) this.context;
        ChatMessageAdapter adapter = holder.owner;

        // Points the adapter at the new result set from index 0 before any photo is parsed, so the
        // adapter holds the full array even when fewer than four entries are turned into photos.
        adapter.latestIndex = 0;
        adapter.pendingItems = images;
        ChatMessage message = (ChatMessage) this.item;
        message.jsonData = images;
        message.isStreaming = true;

        // Reads the first four entries, or fewer when fewer came back.
        for (int i = 0; i < 4 && i < images.length(); i++) {
            JSONObject imgObj = images.optJSONObject(i);
            Objects.toString(imgObj);
            images.toString();
            FirstPagePhoto photo = adapter.parseFirstPagePhoto(imgObj);
            photoList.add(photo);
        }
        // With an empty result and an empty list, nothing is posted and the message is left
        // streaming with its empty data.
        if (!photoList.isEmpty()) {
            ChatPage chatPage = (ChatPage) this.defaultPhoto;
            AtomicReference requestRef = (AtomicReference) this.model;
            // The adapter, message, list and the shared request reference are handed to the
            // runnable, which runs on the chat page's UI thread.
            chatPage.runOnUiThread(new WorkRunnable(adapter, message, photoList, requestRef));
        }
    }

    @Override
    public void onError() {
        onFailure();
    }

    @Override
    public void onFailure() {
        switch (this.kind) {
            case 0: {
                BotMessageViewHolder holder = (BotMessageViewHolder) this.context;
                ArrayList msgs = holder.owner.messages;
                // Requires the adapter to hold at least one message; an empty list makes get(-1)
                // throw IndexOutOfBoundsException.
                if (!((ChatMessage) msgs.get(msgs.size() - 1)).isError) {
                    // The Handler is bound to the main looper, so the ActionRunnable runs on the
                    // UI thread 2000 ms later, whichever thread reported the failure.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new ActionRunnable(this, 4), 2000L);
                }
                break;
            }
            // Template detail page: a failure posts FavToggleTask with 1, while the success path
            // below posts it with 0.
            default: {
                TemplateDetailPage page = (TemplateDetailPage) this.context;
                page.runOnUiThread(new FavToggleTask(this, 1));
                break;
            }
        }
    }

    @Override
    public void onSuccess() {
        TemplateDetailPage page = (TemplateDetailPage) this.context;
        page.runOnUiThread(new FavToggleTask(this, 0));
    }
}
