/*
 * Shows a CameraPage's last camera action in two timed steps. Mode 0 writes the action into the
 * result text, calls updateXiaohuiLogo with false and schedules mode 1. Mode 1, and any other
 * mode, shows the bubble, hides the tip when the voice view exists and writes the same text into
 * the voice content view.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraResultRunnable implements Runnable {
    public CameraResultRunnable(int mode, FloatCallbacks host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            CameraPage page = host.page;
            ((TextView) page.findViewById(R.id.model_result_text)).setText(page.lastCameraAction);
            CameraPage.updateXiaohuiLogo(page, false);
            // new Handler() uses the calling thread's Looper, so the second step runs on this
            // step's thread 300 ms later.
            new Handler().postDelayed(new CameraResultRunnable(1, this.host), 300L);
            break;
        default:
            page = host.page;
            page.showXiaohuiBubble();
            View view = page.xiaohuiVoiceView;
            if (view != null) {
                view.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
            }
            ((TextView) page.findViewById(R.id.tv_xiaohui_voice_content)).setText(page.lastCameraAction);
        }
    }

    public final int mode;
    public final FloatCallbacks host;
}
