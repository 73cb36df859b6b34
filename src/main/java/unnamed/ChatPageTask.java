/*
 * Runnable for a chat page. Mode 0 scrolls the message list to its last message unless scrolling
 * is locked; any other mode reveals the more-template box.
 */
package unnamed;

import android.view.View;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatPageTask implements Runnable {

    public final int mode;

    public final ChatPage page;

    public ChatPageTask(ChatPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ChatPage chatPage = this.page;
                // The target is the last index, size minus one, so an empty list gives -1.
                if (!chatPage.scrollLocked)
                    chatPage.messageList.smoothScrollToPosition(chatPage.messageAdapter.messages.size() - 1);
                return;
            default:
                ChatPage hostPage = this.page;
                View templateBox = hostPage.findViewById(R.id.moreTemplate_box);
                if (templateBox != null) {
                    // Clears any running animation on the box, makes it visible and moves it in
                    // front of its siblings.
                    templateBox.clearAnimation();
                    templateBox.setVisibility(View.VISIBLE);
                    templateBox.bringToFront();
                    templateBox.getVisibility();
                }
                return;

        }

    }
}
