/*
 * Tracks scroll state for the ChatPage message list. While newMessageFlag is set, scrollLocked
 * follows whether the user scrolls during a pending history load, and the flag is cleared once
 * that happens. When scrolling stops after a history request, the visible rows are rebound.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatScrollListener extends RecyclerView.OnScrollListener {
    public ChatScrollListener(ChatPage page) {
        this.page = page;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
        ChatPage page = this.page;
        
        boolean userScrolling = false;
        if (page.newMessageFlag) {
            // Example: flag set, state DRAGGING and historyPending true give scrollLocked true and
            // clear the flag; state IDLE gives scrollLocked false and keeps the flag.
            if (state != RecyclerView.SCROLL_STATE_IDLE && page.historyPending) {
                userScrolling = true;
            }
            page.scrollLocked = userScrolling;
            if (userScrolling) {
                page.newMessageFlag = false;
            }
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE && page.historyRequested) {
            // once scrolling stops, update every visible item
            LinearLayoutManager layoutManager = (LinearLayoutManager) page.messageList.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                page.messageAdapter.notifyItemChanged(i);
            }
        }

    }

    public final ChatPage page;
}
