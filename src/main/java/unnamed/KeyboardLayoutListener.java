/*
 * Watches global layout of the chat root view to detect an open soft keyboard. When the keyboard
 * is open and the message list and adapter exist, it posts a TaskRunnable with mode 16 after 50
 * ms.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import site.zallavo.smartcamera.pages.ChatPage;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public KeyboardLayoutListener(ChatPage page, View root) {
        this.page = page;
        this.root = root;
    };

    @Override
    public final void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        View root = this.root;
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = root.getHeight();
        int keypadHeight = screenHeight - visibleFrame.bottom;
        // Example: root height 2000 and visible bottom 1200 give 800, above 300, so the keyboard
        // counts as open; a 50 px gap does not.
        if (keypadHeight > screenHeight * 0.15) {
            ChatPage page = this.page;
            if (page.messageList != null && page.messageAdapter != null) {
                root.postDelayed(new TaskRunnable(this, 16), 50);
            }
        };
    }

    public final ChatPage page;
    public final View root;
}
