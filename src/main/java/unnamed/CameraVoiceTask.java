/*
 * A Runnable run on the camera page's UI thread that shows a hint text in two stages. Mode 0 puts
 * the text into the model result panel, updates the logo, and schedules a mode 1 copy of itself
 * 300 ms later. Mode 1 shows the bubble and writes the text into it. When the text matches the
 * fixed guidance message, mode 1 may schedule an ActionRunnable through the page's postHandler and
 * switch aiSwitchOn on.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraVoiceTask implements Runnable {
    public final int mode;
    public final FloatCallbacks owner;
    public final String text;

    public CameraVoiceTask(FloatCallbacks owner, String text, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        FloatCallbacks owner = this.owner;
        switch (mode) {
            case 0:
                CameraPage page = owner.page;
                // An empty hint hides the result panel and ends the chain, with no mode 1
                // follow-up.
                if (text.isEmpty()) {
                    page.findViewById(R.id.model_result).setVisibility(View.GONE);
                    
                } else {
                    ((TextView) page.findViewById(R.id.model_result_text)).setText(text);
                    CameraPage.updateXiaohuiLogo(page, false);
                    new Handler().postDelayed(new CameraVoiceTask(owner, text, 1), 300L);
                }
                break;
            default:
                CameraPage cameraPage = owner.page;
                cameraPage.showXiaohuiBubble();
                Handler handler = cameraPage.postHandler;
                View view = cameraPage.xiaohuiVoiceView;
                if (view != null) {
                    view.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                    
                }
                ((TextView) cameraPage.findViewById(R.id.tv_xiaohui_voice_content)).setText(text);
                String content = ((TextView) cameraPage.findViewById(R.id.tv_xiaohui_voice_content)).getText().toString();
                // If scanning is already true, a matching message does not replace hintRunnable.
                // Any other message cancels the pending hintRunnable and resets scanning to false.
                if (content.equals("构图完美，可以开始调整姿势")) {
                    if (!cameraPage.scanning) {
                        handler.removeCallbacks(cameraPage.hintRunnable);
                        cameraPage.lastImagePath = content;
                        cameraPage.hintRunnable = new ActionRunnable(owner, 2);
                        handler.postDelayed(cameraPage.hintRunnable, 100L);
                    }
                } else {
                    handler.removeCallbacks(cameraPage.hintRunnable);
                    cameraPage.scanning = false;
                }
                // aiSwitchOn tracks the latest message. It stays true only while the text is the
                // guidance message and aiEnabled is set, and any other text turns it off.
                if (text.equals("构图完美，可以开始调整姿势") && cameraPage.aiEnabled) {
                    cameraPage.aiSwitchOn = true;
                } else {
                    cameraPage.aiSwitchOn = false;
                }
                break;
        }
    }
}
