package unnamed;

import android.view.View;
import android.widget.TextView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Runs on the UI thread when the camera sees no face while AI help is on: the live box is dropped
 * and the Xiaohui bubble asks the user to bring a person into the frame.
 */
public final class FaceTipRunnable implements Runnable {
    public final CameraCaptureCallback callback;
    public final int mode;

    public FaceTipRunnable(CameraCaptureCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void run() {
        CameraPage page = this.callback.page;
        // Only slot 0 (the template box) stays.
        if (page.overlayView.boxes != null && page.overlayView.boxes.size() > 1) {
            page.overlayView.boxes.remove(1);
            page.overlayView.invalidate();
        }
        TextView content = page.findViewById(R.id.tv_xiaohui_voice_content);
        if (content != null && page.aiEnabled) {
            content.setText("未检测到人像，请将人物放入画面中");
            content.setVisibility(View.VISIBLE);
        }
    }
}
