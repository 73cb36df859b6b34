/*
 * Handles touch gestures on the CameraPage preview. A tap draws a focus box and maps the tapped
 * point from view to preview to sensor coordinates. It then sends a single capture with autofocus
 * and exposure regions and triggers, and schedules focusResetTask 3 s later. A later vertical drag
 * moves the exposure seek bar, but only after a tap has set touchZoomEnabled and, with a camera
 * open, exposureAdjusting. A fling ends the drag and schedules hideFocusTask. The scrolling,
 * userScrolling and exposureDragDelta state lives on CameraPage and is cleared at the end of each
 * tap.
 */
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

public final class FocusGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final CameraPage page;

    public FocusGestureListener(CameraPage cameraPage) {
        this.page = cameraPage;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        CameraPage cameraPage = this.page;
        // Any earlier hideFocusTask post is left in place; this adds another one 2.5 s from now.
        cameraPage.scrolling = false;
        cameraPage.mainHandler.postDelayed(cameraPage.hideFocusTask, 2500L);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        CameraPage cameraPage = this.page;
        // Drags are ignored until a tap has set touchZoomEnabled; the drag flags are set even when
        // no exposure adjustment is running.
        if (cameraPage.touchZoomEnabled) {
            cameraPage.scrolling = true;
            cameraPage.userScrolling = true;
            if (cameraPage.exposureAdjusting) {
                // Keeps the focus UI on screen while the user is dragging; a later fling posts the
                // hide again.
                cameraPage.mainHandler.removeCallbacks(cameraPage.hideFocusTask);
                // Smooths the drag: 30% of the scaled new distance plus 70% of the previous value.
                // Example: distanceY 50 with exposureDragDelta 0 gives 50*0.08*0.3 = 1.2.
                cameraPage.exposureDragDelta = (distanceY * 0.08f * 0.3f) + (cameraPage.exposureDragDelta * 0.7f);
                float position = cameraPage.exposureProgress + cameraPage.exposureDragDelta;
                cameraPage.exposureProgress = (int) position;
                // Clamps to 0 through the seek bar max. Example: position -3.5 becomes 0. The seek
                // bar itself is given (int)-3.5 = -3, which ProgressBar limits to its own range.
                float clampedPosition = Math.max(0.0f, Math.min(position, cameraPage.exposureSeekBar.getMax()));
                // The seek bar is updated only when the whole-number position changes.
                if (((int) position) != cameraPage.exposureSeekBar.getProgress()) {
                    cameraPage.exposureSeekBar.setProgress((int) position);
                }
                // The clamped value keeps its fraction, so small smoothed deltas build up over
                // several events instead of being lost to truncation.
                cameraPage.exposureProgress = clampedPosition;
            }
        }
        // SimpleOnGestureListener.onScroll returns false, so the event is not reported as
        // consumed.
        return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        CameraPage cameraPage = this.page;
        cameraPage.exposureSeekBar.setVisibility(View.GONE);
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        cameraPage.touchZoomEnabled = true;
        // Half the exposure range. Example: min -12 and max 12 give 24 / 2 = 12.
        cameraPage.exposureProgress = (cameraPage.maxExposure - cameraPage.minExposure) / 2;
        System.currentTimeMillis();
        // Cancels the pending focusResetTask. It is reposted 3 s after the tap.
        this.page.mainHandler.removeCallbacks(this.page.focusResetTask);
        // With no open device or session, only the flag and progress resets run; no focus box and
        // no capture.
        if (cameraPage.cameraDevice != null && cameraPage.captureSession != null) {
            // The 200 px box has its right edge at the tap x + 100, capped at 92% of screen width,
            // and its top at the tap y - 100, but not above 175. Example: a tap at (500, 50) on a
            // 1080-wide screen gives right = min(600, 993) = 600 and top = max(-50, 175) = 175, so
            // the box is (400, 175, 600, 375).
            float boxRight = Math.min(((int) x) + 100, (int) (AppUtils.getRealWidth(this.page) * 0.92));
            float boxTop = Math.max(((int) y) - 100, (int) (100 * 1.75));
            RectF rectF = new RectF(boxRight - 200.0f, boxTop, boxRight, boxTop + 200.0f);
            FocusView focusView = cameraPage.focusView;
            focusView.focusRect = rectF;
            focusView.setVisibility(View.VISIBLE);
            View seekBar = focusView.seekBar;
            if (seekBar != null) {
                // Queued on the seek bar's message queue, so the WorkRunnable runs on the UI
                // thread after the current event finishes.
                seekBar.post(new WorkRunnable(focusView, cameraPage, rectF, 5));
            }
            focusView.invalidate();
            this.page.exposureAdjusting = true;
            cameraPage.exposureSeekBar.setProgress((cameraPage.maxExposure - cameraPage.minExposure) / 2);
            // Built only to read the request's current SCALER_CROP_REGION below; the builder
            // itself keeps being edited afterwards.
            CaptureRequest currentRequest = this.page.requestBuilder.build();
            String aspectRatio = this.page.defaultAspectRatio;
            // Map the tap from view coordinates to preview coordinates
            Size previewSize = this.page.getPreviewSize(aspectRatio);
            int previewWidth = previewSize.getWidth();
            int previewHeight = previewSize.getHeight();
            int viewWidth = this.page.glSurfaceView.getWidth();
            int viewHeight = this.page.glSurfaceView.getHeight();
            // Starts at 0 because only the first crop branch below assigns it.
            double cropOffsetX = 0.0d;
            double scale;
            double offsetY;
            double offsetX;
            // Compares aspect ratios by cross-multiplying, which avoids division. Example: preview
            // 1440×1080 and view 1080×2000 give 1080×1080 = 1,166,400, which is less than
            // 1440×2000 = 2,880,000, so the else branch runs. There scale = 2000/1080 ≈ 1.852 and
            // offsetX = (1440 - 583.2) / 2 = 428.4, so a tap at x 540 maps to 291.6 + 428.4 = 720,
            // the preview centre.
            if (previewHeight * viewWidth > previewWidth * viewHeight) {
                scale = (viewWidth * 1.0d) / previewWidth;
                offsetY = (previewHeight - (viewHeight / scale)) / 2.0d;
                offsetX = 0.0d;
            } else {
                scale = (viewHeight * 1.0d) / previewHeight;
                offsetX = (previewWidth - (viewWidth / scale)) / 2.0d;
                offsetY = 0.0d;
            }
            double previewX = (x / scale) + offsetX;
            double previewY = (y / scale) + offsetY;
            // Then from preview coordinates to sensor coordinates
            Rect cropRect = this.page.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Rect cropRegion = currentRequest.get(CaptureRequest.SCALER_CROP_REGION);
            if (cropRegion != null) {
                cropRect = cropRegion;
            }
            Size previewSize2 = this.page.getPreviewSize(aspectRatio);
            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();
            double cropScale;
            double cropOffsetY;
            // The same fit test, this time placing the preview inside the crop rect. Example: crop
            // 4000×3000 with preview 1440×1080 gives equal products, 4,320,000 each. The else
            // branch then gives cropScale ≈ 2.778 and cropOffsetY = 0, so preview x 720 maps to
            // 2000, the crop centre.
            if (previewSize2.getHeight() * cropWidth > previewSize2.getWidth() * cropHeight) {
                cropScale = (cropHeight * 1.0d) / previewSize2.getHeight();
                cropOffsetX = (cropWidth - (previewSize2.getWidth() * cropScale)) / 2.0d;
                cropOffsetY = 0.0d;
            } else {
                cropScale = (cropWidth * 1.0d) / previewSize2.getWidth();
                cropOffsetY = (cropHeight - (previewSize2.getHeight() * cropScale)) / 2.0d;
            }
            // Adding the crop origin turns crop-relative positions into absolute active-array
            // coordinates, which the metering regions are given in.
            double sensorX = (previewX * cropScale) + cropOffsetX + cropRect.left;
            double sensorY = (previewY * cropScale) + cropOffsetY + cropRect.top;
            Rect meteringRect  = new Rect();
            // The metering box spans ±5% of the crop size around the point. Each edge is clamped
            // to the crop rect's own left..right or top..bottom.
            int left = (int) (sensorX - (cropRect.width() * 0.05d));
            // Clamping is done relative to the crop origin and then shifted back. Example: with
            // crop left 0, width 4000 and sensorX 100, the left edge 100 - 200 = -100 becomes 0,
            // while the right edge is 300.
            int clampedLeft = clamp(left - cropRect.left, cropRect.width()) + cropRect.left;
            meteringRect.left = clampedLeft;
            int right = (int) (sensorX + (cropRect.width() * 0.05d));
            int clampedRight = clamp(right - cropRect.left, cropRect.width()) + cropRect.left;
            meteringRect.right = clampedRight;
            int top = (int) (sensorY - (cropRect.height() * 0.05d));
            int clampedTop = clamp(top - cropRect.top, cropRect.height()) + cropRect.top;
            meteringRect.top = clampedTop;
            int bottom = (int) (sensorY + (cropRect.height() * 0.05d));
            int clampedBottom = clamp(bottom - cropRect.top, cropRect.height()) + cropRect.top;
            meteringRect.bottom = clampedBottom;
            meteringRect.toString();
            meteringRect.toString();
            CaptureRequest.Builder builder = this.page.requestBuilder;
            // 1000 is MeteringRectangle's maximum weight. The same rectangle is used for both the
            // autofocus and the exposure regions.
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // The START triggers are written into the shared builder, so any later request built
            // from it carries them too unless they are reset.
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            this.page.requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            CameraCaptureCallback callback = new CameraCaptureCallback(this.page, 2);
            try {
                // A single capture rather than a repeating request; the callback of kind 2 is
                // delivered on faceHandler's thread.
                this.page.captureSession.capture(this.page.requestBuilder.build(), callback, this.page.faceHandler);
            } catch (CameraAccessException e) {
                // After a CameraAccessException the tap still goes on to schedule focusResetTask.
                e.getMessage();
            }
            // Posted 3 s after the tap, the same focusResetTask that was removed near the start of
            // this method.
            this.page.mainHandler.postDelayed(this.page.focusResetTask, 3000L);
        }
        // Cleared whether or not the camera was open, so a tap always ends any drag state.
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
        // Example: clamp(4100, 4000) returns 4000 and clamp(-5, 4000) returns 0.
        if (value > max) {
            return max;
        }
        return value;
    }
}
