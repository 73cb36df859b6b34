/*
 * Turns pinch gestures into zoom on a CameraPage by writing straight into that page's fields.
 * During a pinch it hides the exposure bar, sets the scaling flags and applies the clamped zoom.
 * When the pinch ends it clears those flags and posts two page tasks to the page's main handler
 * two seconds later.
 */
package unnamed;

import android.view.ScaleGestureDetector;
import android.view.View;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final CameraPage page;

    public CameraZoomListener(CameraPage cameraPage) {
        this.page = cameraPage;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        CameraPage cameraPage = this.page;
        cameraPage.exposureSeekBar.setVisibility(View.GONE);
        cameraPage.recommendedReady = true;
        cameraPage.scaling = true;
        // Scale factors compound across events: a zoom of 2.0 times a factor of 1.5 gives 3.0.
        cameraPage.currentZoom *= scaleGestureDetector.getScaleFactor();
        // Clamped to the range from 1 to maxZoom. With maxZoom 8, a product of 9.6 becomes 8 and
        // 0.7 becomes 1.
        cameraPage.currentZoom = Math.max(1.0f, Math.min(cameraPage.currentZoom, cameraPage.maxZoom));
        cameraPage.applyZoom(cameraPage.currentZoom);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        CameraPage cameraPage = this.page;
        cameraPage.recommendedReady = false;
        cameraPage.scaling = false;
        cameraPage.mainHandler.postDelayed(cameraPage.exposureBarTask, 2000L);
        cameraPage.mainHandler.postDelayed(cameraPage.focusResetTask, 2000L);
    }
}
