/*
 * Runnable that performs one UI step on a CameraPage, chosen by the code given at construction.
 * Code 0 re-enables the camera button, and 1 runs the detector on the template bitmap and shows
 * the confirm icon over the box it returns. Code 2 attaches a pre-draw listener to the preview, 3
 * hands off to a CameraTask with code 4, 4 clears xiaohuiPlaying, and any other code hides the
 * voice view with a toast. Page fields are read when run() executes, not when the task is built.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraPageUiTask implements Runnable {
    public final int code;
    public final CameraPage page;

    public CameraPageUiTask(CameraPage page, int code) {
        this.code = code;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0: {
                this.page.findViewById(R.id.cameraButton1).setEnabled(true);
                return;
            }
            case 1: {
                this.page.overlayView.getWidth();
                CameraPage cameraPage = this.page;
                // The overlay's current width and height go to the detector along with the model
                // path; a null result ends the task with the overlay unchanged.
                float[] box = cameraPage.detector.detectAndDrawBoxFromBitmap(cameraPage.modelPath, this.page.templateBitmap, cameraPage.overlayView.getWidth(), this.page.overlayView.getHeight());
                if (box != null) {
                    this.page.templateBitmap.getWidth();
                    this.page.templateBitmap.getHeight();
                    // The detector returns x, y, width, height and a score
                    if (box.length == 5) {
                        // Old boxes are cleared and photoPending reset before the one new box is
                        // added; results of any length other than 5 are ignored.
                        this.page.overlayView.clearBoxes();
                        this.page.photoPending = false;
                        float left = box[0];
                        float top = box[1];
                        // Width and height become the right and bottom edges: box [10, 20, 100,
                        // 50, s] gives RectF(10, 20, 110, 70), and the score at index 4 is not
                        // read.
                        float right = box[2] + left;
                        RectF rectF = new RectF(left, top, right, box[3] + top);
                        BoundedBitmap boundedBitmap = new BoundedBitmap(this.page.confirmIcon, rectF);
                        this.page.overlayView.updateBoxes(boundedBitmap, null);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                Rect rect = new Rect();
                this.page.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                CameraPage cameraPage = this.page;
                // The frame measured into rect is not used further; the listener is attached to
                // the preview's view tree and is invoked before its next draw.
                cameraPage.previewView.getViewTreeObserver().addOnPreDrawListener(new PreviewLayoutListener(cameraPage));
                return;
            }
            case 3:
                // Code 3 does no work itself but posts a CameraTask with code 4 through the page's
                // delayHandler.
                this.page.delayHandler.post(new CameraTask(this.page, 4));
                return;
            case 4:
                this.page.xiaohuiPlaying = false;
                return;
            default: {
                // Any unlisted code shows a toast saying the voice assistant can't be used while a
                // template is on, then hides the voice view and its tip.
                AppUtils.showToast(this.page.getApplicationContext(), "使用模板时无法使用语言助手，关闭模板后重试吧~");
                this.page.xiaohuiVoiceView.setVisibility(View.GONE);
                this.page.xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                return;
            }
        }
    }
}
