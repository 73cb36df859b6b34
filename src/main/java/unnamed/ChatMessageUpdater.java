/*
 * Reads the list from pendingRef when this runs, not when it is built, so items added in between
 * are included. The later runnable copies that same list and then clears it.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import site.zallavo.smartcamera.javabean.ChatMessage;

/**
 * Hands the pending list to a message update that runs 20 ms later. Nothing is scheduled once the
 * adapter's chatPage is gone.
 */
public final class ChatMessageUpdater implements Runnable
{
    public final ChatRequestCallback callback;
    public final AtomicReference pendingRef;
    public final ArrayList items;
    public final ChatMessage message;
    public final int position;

    public ChatMessageUpdater(ChatRequestCallback callback, AtomicReference pendingRef, ArrayList items, ChatMessage message, int position)
    {
        this.callback = callback;
        this.pendingRef = pendingRef;
        this.items = items;
        this.message = message;
        this.position = position;
    }

    @Override
    public final void run()
    {
        AtomicReference ref = this.pendingRef;
        List pending = (List)ref.get();
        this.items.size();
        // new Handler() binds to the calling thread's looper, so the 20 ms step runs on this same
        // thread.
        if (this.callback.host.chatPage != null) {
            (new Handler()).postDelayed(new ChatMessageAppendRunnable(this.callback, this.message, pending, this.position, ref), 20L);
        }

    }
}
