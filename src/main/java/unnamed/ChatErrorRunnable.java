/*
 * Runs on a chat page when a request ends without a usable answer; the page is reached through the
 * target of a PrefsHelper. Both branches clear the pending images and replace the last message.
 * Only a non-zero type also marks that message as failed and shows a toast asking the user to
 * check the network.
 */
package unnamed;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatErrorRunnable implements Runnable {

    public final int runType;
    public final PrefsHelper prefHelper;

    public ChatErrorRunnable(PrefsHelper prefHelper, int runType) {
        super();
        this.runType = runType;
        this.prefHelper = prefHelper;
    }


    @Override
    public final void run() {
        // Type 0 shows the "no recommended templates" text. Any other value shows the network or
        // server problem text.
        switch (runType) {
            case 0: {
                ChatPage page = (ChatPage) this.prefHelper.target;
                page.imageFiles.clear();
                page.replaceLastMessage(1, null);
                page.updateRecommendedTemplatesUI("目前无推荐的模板！");
                return;
            }
            default: {
                ChatPage page = (ChatPage) this.prefHelper.target;
                page.imageFiles.clear();
                page.replaceLastMessage(1, null);
                ArrayList messages = page.messages;
                ((ChatMessage) messages.get(messages.size() - 1)).isError = true;
                page.updateRecommendedTemplatesUI("网络连接有问题或服务器出现问题！");
                AppUtils.showToast(page, "请检测网络设置");
                return;
            }
        }
    }
}
