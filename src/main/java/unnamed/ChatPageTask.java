package unnamed;

import android.view.View;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatPageTask implements Runnable {

    public final int mode;

    public final ChatPage page;

    public ChatPageTask(ChatPage chatPage, int i) {
        this.mode = i;
        this.page = chatPage;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ChatPage chatPage = this.page;
                if (!chatPage.scrollLocked)
                    chatPage.messageList.smoothScrollToPosition(chatPage.messageAdapter.messages.size() - 1);
                return;
            default:
                ChatPage chatPage2 = this.page;
                View templateBox = chatPage2.findViewById(R.id.moreTemplate_box);
                if (templateBox != null) {
                    templateBox.clearAnimation();
                    templateBox.setVisibility(View.VISIBLE);
                    templateBox.bringToFront();
                    templateBox.getVisibility();
                }
                return;

        }

    }
}
