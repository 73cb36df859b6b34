/*
 * Applies a finished selection to one chat message. The pending items become the message's
 * choices, its row is redrawn and scrolled to, and the shared pending list is emptied and
 * released.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import site.zallavo.smartcamera.javabean.ChatMessage;

public final class ChatMessageAppendRunnable implements Runnable
{
    public final ChatRequestCallback callback;
    public final ChatMessage message;
    public final List items;
    public final int position;
    public final AtomicReference pendingRef;

    public ChatMessageAppendRunnable(ChatRequestCallback callback, ChatMessage message, List items, int position, AtomicReference pendingRef)
    {
        this.callback = callback;
        this.message = message;
        this.items = items;
        this.position = position;
        this.pendingRef = pendingRef;
    }

    @Override
    public final void run()
    {
        ChatMessage chatMessage = this.message;
        chatMessage.isSelected = true;
        // A copy is taken before the shared list is cleared below, so the message keeps its
        // choices. ChatMessageUpdater passes the same list that pendingRef holds as items.
        chatMessage.choices = new ArrayList(this.items);
        ChatMessageAdapter adapter = this.callback.host;
        int index = this.position;
        adapter.notifyItemChanged(index);

        AtomicReference ref = this.pendingRef;
        ((List) ref.get()).clear();
        ref.set(null);
        this.callback.host.chatPage.messageList.scrollToPosition(index);
    }
}
