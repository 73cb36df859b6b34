/*
 * Watches touches on ChatPage views and never consumes them, since both branches return false and
 * the view's own handling continues. Mode 0 hides the more-templates box on finger down. Other
 * modes set `historyPending` on finger down.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatTouchListener implements View.OnTouchListener {
    public final int mode;
    public final ChatPage page;

    public ChatTouchListener(ChatPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChatPage chatPage = this.page;
        switch (this.mode) {
            case 0:
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                chatPage.findViewById(R.id.moreTemplate_box).setVisibility(View.GONE);
                return false;
            default:
                // getActionMasked drops pointer-index bits. For ACTION_DOWN it matches getAction,
                // so both branches react to the same event.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    chatPage.historyPending = true;
                }
                return false;
        }
    }
}
