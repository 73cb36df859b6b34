/*
 * Glide target that receives a template bitmap for a CameraPage and stores it on the page. It then
 * runs the page's modelProcessor on the bitmap with the pose model path and saves the result as
 * templateResult. That work happens inside the callback, before a TaskRunnable in mode 9 is posted
 * to the overlay view, if one exists.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

import site.zallavo.smartcamera.pages.CameraPage;

public final class TemplateBitmapTarget extends CustomTarget {

    public final CameraPage page;

    @Override // com.bumptech.glide.request.target.CustomTarget, com.bumptech.glide.request.target.Target
    public final void onLoadCleared(Drawable drawable) {
    }

    public TemplateBitmapTarget(CameraPage cameraPage) {
        this.page = cameraPage;
    }

    @Override // com.bumptech.glide.request.target.Target
    public final void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        CameraPage cameraPage = this.page;
        cameraPage.templateBitmap = bitmap;
        if (cameraPage.poseOverlay != null) {
            cameraPage.poseOverlay.getWidth();
        }
        if (cameraPage.poseOverlay != null) {
            cameraPage.poseOverlay.getHeight();
        }
        Objects.toString(cameraPage.templateBitmap);
        Bitmap templateBitmap = cameraPage.templateBitmap;
        cameraPage.templateResult = templateBitmap != null ? cameraPage.modelProcessor.getTemplateData(templateBitmap, cameraPage.poseModelPath) : null;
        if (cameraPage.overlayView != null) {
            cameraPage.overlayView.post(new TaskRunnable(this, 9));
        }
    }
}
