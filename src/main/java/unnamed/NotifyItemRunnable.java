/*
 * Wraps one notifyItemChanged call for a chat adapter position as a Runnable. Like any
 * RecyclerView adapter notification, it belongs on the main thread.
 */
package unnamed;

public final class NotifyItemRunnable implements Runnable {
    public final ChatMessageAdapter adapter;
    public final int position;

    public NotifyItemRunnable(ChatMessageAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        this.adapter.notifyItemChanged(this.position);
    }
}
