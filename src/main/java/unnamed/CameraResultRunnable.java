package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Mode 0 puts the last action in the result text, then 300 ms later posts mode 1 to show it in the
 * voice bubble.
 */
public final class CameraResultRunnable implements Runnable {
    public CameraResultRunnable(int i, FloatCallbacks floatCallbacks) {
        mode = i;
        this.host = floatCallbacks;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            CameraPage p = host.page;
            ((TextView) p.findViewById(R.id.model_result_text)).setText(p.lastCameraAction);
            CameraPage.updateXiaohuiLogo(p, false);
            // new Handler() uses the current thread's looper, so mode 0 has to run on a looper
            // thread.
            new Handler().postDelayed(new CameraResultRunnable(1, this.host), 300L);
            break;
        default:
            p = host.page;
            p.showXiaohuiBubble();
            View view = p.xiaohuiVoiceView;
            // The tip is hidden (8 is GONE) only when the voice view exists. The content text is
            // set either way.
            if (view != null) {
                view.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
            }
            ((TextView) p.findViewById(R.id.tv_xiaohui_voice_content)).setText(p.lastCameraAction);
        }
    }

    public final int mode;
    public final FloatCallbacks host;
}
