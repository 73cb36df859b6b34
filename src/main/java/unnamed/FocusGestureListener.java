package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Gestures on the camera preview. A single tap sets the AF/AE region and enables exposure
 * dragging. Scrolling then moves the exposure seek bar.
 */
public final class FocusGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CameraPage page;

    public FocusGestureListener(CameraPage cameraPage) {
        this.page = cameraPage;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        CameraPage cameraPage = this.page;
        cameraPage.scrolling = false;
        // The floating control hides 2.5 s after a fling ends.
        cameraPage.mainHandler.postDelayed(cameraPage.hideFocusTask, 2500L);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        CameraPage cameraPage = this.page;
        // Does nothing until a tap has set touchZoomEnabled.
        if (cameraPage.touchZoomEnabled) {
            cameraPage.scrolling = true;
            cameraPage.userScrolling = true;
            if (cameraPage.exposureAdjusting) {
                // Keeps the control visible while dragging.
                cameraPage.mainHandler.removeCallbacks(cameraPage.hideFocusTask);
                CameraPage cameraPage2 = this.page;
                // Smooths the drag: 30% of the scaled new distance plus 70% of the previous value.
                // Example: distanceY 50 with exposureDragDelta 0 gives 50*0.08*0.3 = 1.2.
                cameraPage2.exposureDragDelta = (f2 * 0.08f * 0.3f) + (cameraPage2.exposureDragDelta * 0.7f);
                float f3 = cameraPage2.exposureProgress + cameraPage2.exposureDragDelta;
                CameraPage cameraPage3 = this.page;
                // Overwritten below with the clamped value. The seek bar itself clamps the
                // unclamped int passed to setProgress.
                cameraPage3.exposureProgress = (int) f3;
                // Keeps the position within [0, seek bar max].
                float max = Math.max(0.0f, Math.min(f3, cameraPage3.exposureSeekBar.getMax()));
                CameraPage cameraPage4 = this.page;
                if (((int) f3) != cameraPage4.exposureSeekBar.getProgress()) {
                    cameraPage4.exposureSeekBar.setProgress((int) f3);
                }
                cameraPage4.exposureProgress = max;
            }
        }
        return super.onScroll(motionEvent, motionEvent2, f, f2);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        CameraPage cameraPage = this.page;
        cameraPage.exposureSeekBar.setVisibility(8);
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        CameraPage cameraPage2 = this.page;
        cameraPage2.touchZoomEnabled = true;
        // Starts at half the exposure span, using integer division. Example: min -12, max 12 gives
        // 12.
        cameraPage2.exposureProgress = (cameraPage2.maxExposure - cameraPage2.minExposure) / 2;
        System.currentTimeMillis();
        // Cancels the pending focusResetTask. It is reposted 3 s after the tap.
        this.page.mainHandler.removeCallbacks(this.page.focusResetTask);
        CameraPage cameraPage3 = this.page;
        // Without an open device and session, only the scroll state below is reset.
        if (cameraPage3.cameraDevice != null && cameraPage3.captureSession != null) {
            // The 200 px focus box's right edge sits 100 px right of the tap, capped at 92% of
            // screen width. Example: tap x 1000 on a 1080 screen gives min(1100, 993) = 993. Its
            // top is 100 px above the tap but not above 175.
            float min = Math.min(((int) x) + 100, (int) (AppUtils.getRealWidth(this.page) * 0.92));
            float max = Math.max(((int) y) - 100, (int) (100 * 1.75));
            RectF rectF = new RectF(min - 200.0f, max, min, max + 200.0f);
            CameraPage cameraPage4 = this.page;
            FocusView focusView = cameraPage4.focusView;
            focusView.focusRect = rectF;
            focusView.setVisibility(0);
            View seekBar = focusView.seekBar;
            if (seekBar != null) {
                // Runs on a later main-thread pass, not inline.
                seekBar.post(new WorkRunnable(focusView, cameraPage4, rectF, 5));
            }
            focusView.invalidate();
            this.page.exposureAdjusting = true;
            CameraPage cameraPage5 = this.page;
            cameraPage5.exposureSeekBar.setProgress((cameraPage5.maxExposure - cameraPage5.minExposure) / 2);
            // This snapshot is read only for its crop region.
            CaptureRequest build2 = this.page.requestBuilder.build();
            String aspectRatio = this.page.defaultAspectRatio;
            // Map the tap from view coordinates to preview coordinates
            Size previewSize = this.page.getPreviewSize(aspectRatio);
            int width = previewSize.getWidth();
            int height = previewSize.getHeight();
            int width2 = this.page.glSurfaceView.getWidth();
            int height2 = this.page.glSurfaceView.getHeight();
            double cropOffsetX = 0.0d;
            double scale;
            double offsetY;
            double offsetX;
            // View-to-preview mapping for a preview that fills the view with centered cropping,
            // compared by cross-multiplying. Example: preview 1000x2000 in a 1000x1500 view gives
            // scale 1 and offsetY (2000-1500)/2 = 250.
            if (height * width2 > width * height2) {
                scale = (width2 * 1.0d) / width;
                offsetY = (height - (height2 / scale)) / 2.0d;
                offsetX = 0.0d;
            } else {
                scale = (height2 * 1.0d) / height;
                offsetX = (width - (width2 / scale)) / 2.0d;
                offsetY = 0.0d;
            }
            double d5 = (x / scale) + offsetX;
            double d6 = (y / scale) + offsetY;
            // Then from preview coordinates to sensor coordinates
            Rect rect = (Rect) this.page.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Rect rect2 = (Rect) build2.get(CaptureRequest.SCALER_CROP_REGION);
            if (rect2 != null) {
                rect = rect2;
            }
            Size previewSize2 = this.page.getPreviewSize(aspectRatio);
            int width4 = rect.width();
            int height3 = rect.height();
            double cropScale;
            double cropOffsetY;
            // Fits the preview inside the crop rect. Example: crop 4000x3000 with preview
            // 1000x1000 gives cropScale 3 and cropOffsetX (4000-3000)/2 = 500.
            if (previewSize2.getHeight() * width4 > previewSize2.getWidth() * height3) {
                cropScale = (height3 * 1.0d) / previewSize2.getHeight();
                cropOffsetX = (width4 - (previewSize2.getWidth() * cropScale)) / 2.0d;
                cropOffsetY = 0.0d;
            } else {
                cropScale = (width4 * 1.0d) / previewSize2.getWidth();
                cropOffsetY = (height3 - (previewSize2.getHeight() * cropScale)) / 2.0d;
            }
            // Adding left/top makes the point absolute in active-array coordinates.
            double d9 = (d5 * cropScale) + cropOffsetX + rect.left;
            double d10 = (d6 * cropScale) + cropOffsetY + rect.top;
            Rect rect3  = new Rect();
            // The metering box spans ±5% of the crop size around the point. Each edge is clamped
            // to the crop rect's own left..right or top..bottom.
            int width7 = (int) (d9 - (rect.width() * 0.05d));
            int clampedLeft = clamp(width7 - rect.left, rect.width()) + rect.left;
            rect3.left = clampedLeft;
            int width8 = (int) (d9 + (rect.width() * 0.05d));
            int clampedRight = clamp(width8 - rect.left, rect.width()) + rect.left;
            rect3.right = clampedRight;
            int height6 = (int) (d10 - (rect.height() * 0.05d));
            int clampedTop = clamp(height6 - rect.top, rect.height()) + rect.top;
            rect3.top = clampedTop;
            int height7 = (int) (d10 + (rect.height() * 0.05d));
            int clampedBottom = clamp(height7 - rect.top, rect.height()) + rect.top;
            rect3.bottom = clampedBottom;
            rect3.toString();
            rect3.toString();
            CaptureRequest.Builder builder = this.page.requestBuilder;
            // 1000 is the maximum MeteringRectangle weight. Mode 1 is CONTROL_AF_MODE_AUTO.
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect3, 1000)});
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 1);
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect3, 1000)});
            // AE mode 1 is ON. Trigger value 1 is START for both AF and AE precapture.
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 1);
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 1);
            CameraCaptureCallback callback = new CameraCaptureCallback(this.page, 2);
            try {
                // A single capture, not a repeating request. Callback kind 2 receives the result
                // on faceHandler.
                this.page.captureSession.capture(this.page.requestBuilder.build(), callback, this.page.faceHandler);
            } catch (CameraAccessException e) {
                // Failure is ignored and the 3 s timer is still posted.
                e.getMessage();
            }
            this.page.mainHandler.postDelayed(this.page.focusResetTask, 3000L);
        }
        // Scroll state is reset whether or not focus was requested.
        this.page.scrolling = false;
        this.page.userScrolling = false;
        this.page.exposureDragDelta = 0.0f;
        return super.onSingleTapUp(motionEvent);
    }

    // Limits value to the range [0, max]
    private int clamp(int value, int max) {
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
