/*
 * Runs one pose-model pass over a captured camera frame and posts the result back to the page's UI
 * thread as a DispatchTask. The overlay size, model processor and template result are read from
 * the page when the task runs, not when it is built, so the page's current template is used.
 */
package unnamed;

import site.zallavo.smartcamera.javabean.PoseResult;
import site.zallavo.smartcamera.javabean.TemplateResult;
import site.zallavo.smartcamera.model.ModelProcessor;
import site.zallavo.smartcamera.pages.CameraPage;

public final class PoseProcessingRunnable implements Runnable {
    public final CameraPage page;
    public final int frameWidth;
    public final int frameHeight;
    public final byte[] frameData;
    public final String format;


    public PoseProcessingRunnable(CameraPage page, int frameWidth, int frameHeight, byte[] frameData, String imageFormat) {
        this.page = page;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameData = frameData;
        this.format = imageFormat;
    }


    @Override
    public final void run() {
        int overlayWidth = page.poseOverlay.getWidth();
        int overlayHeight = page.poseOverlay.getHeight();

        // If there is no template yet, or the frame has a zero dimension, the model does not run
        // and nothing is posted.
        if (page.templateResult == null) {
            return;
        }

        if (frameWidth == 0 || frameHeight == 0) {
            return;
        }

        ModelProcessor modelProcessor = page.modelProcessor;
        TemplateResult templateResult = page.templateResult;

        // The PoseResult travels to DispatchTask together with the frame width and height.
        PoseResult result = modelProcessor.modelProcess(frameData, frameWidth, frameHeight, overlayWidth, overlayHeight,
            templateResult.keypoints, templateResult.width, templateResult.height, format);

        // 在主线程中分发姿态结果
        page.runOnUiThread(new DispatchTask(page, result, frameWidth, frameHeight));
    }
}
