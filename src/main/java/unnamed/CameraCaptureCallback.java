/*
 * Receives camera2 capture results for one of three uses chosen by action: 0 for the repeating
 * preview, 1 for a still capture, and any other value for autofocus tracking. Preview results keep
 * the page's repeating request going and send detected faces to the overlay. Still-capture results
 * raise and store the photo counter, then cancel the autofocus trigger. Focus results reset the
 * trigger and reschedule the page's focus timeout task on the camera handler. Each path works
 * directly on CameraPage fields. The still-capture and focus paths use the page's builder and
 * handler without null checks.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraCaptureCallback extends CameraCaptureSession.CaptureCallback
{
    public final CameraPage page;
    /**
     * Picks the branch in both callbacks. It is fixed at construction, so one instance serves a
     * single use.
     */
    public final int action;

    public CameraCaptureCallback(CameraPage page, int action)
    {
        this.action = action;
        this.page = page;
    }

    /**
     * Camera2 calls this on the handler the request was submitted with, once per completed frame,
     * so the preview branch runs for every preview frame.
     */
    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        switch (action) {
            case 0:
                CameraPage cameraPage = this.page;

                // Each getClass() call below throws NullPointerException when the result lacks
                // that key. A frame missing exposure, sensitivity, compensation or focus state
                // therefore stops here, before the page is touched.
                Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                exposureTime.getClass();

                Integer sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
                sensitivity.getClass();

                Integer compensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                compensation.getClass();

                Integer focusState = result.get(CaptureResult.CONTROL_AF_STATE);
                focusState.getClass();

                // The repeating request is restarted only while the preview runs and a session
                // exists. A result that arrives after the session is gone does nothing more.
                if (cameraPage.previewRunning && cameraPage.captureSession != null) {
                    if (cameraPage.previewRunning) {
                        CameraPage.restartRepeatingRequest(cameraPage);
                    }

                    // Faces and the crop region are read only while face detection is not paused.
                    // Posting to the overlay view moves the drawing onto its UI thread.
                    if (!cameraPage.faceDetectionPaused) {
                        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                        Rect rect = result.get(CaptureResult.SCALER_CROP_REGION);
                        cameraPage.faceOverlay.post(new WorkRunnable(this, faces, rect, 0));
                    }
                }
                break;

            case 1:
                CameraPage capturePage = this.page;
                SharedPreferences sharedPreferences = capturePage.photoPrefs;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // The counter advances only when the preferences exist. apply() writes
                    // asynchronously, so the in-memory photoCount holds the current value.
                    capturePage.photoCount = capturePage.photoCount + 1L;
                    editor.putLong("photo_count", capturePage.photoCount);
                    editor.apply();
                }

                // Builder.set changes only the builder, not any request already submitted. The
                // cancel is set before the restart so that a request built afterwards from this
                // builder carries it.
                capturePage.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                CameraPage.restartRepeatingRequest(capturePage);
                break;

            default:
                super.onCaptureCompleted(session, request, result);

                Integer lensState = result.get(CaptureResult.LENS_STATE);
                // The focus state is unboxed directly, so a result without it throws here. The
                // lens state may be absent and is only turned into text, with null shown as
                // "null".
                int afState = result.get(CaptureResult.CONTROL_AF_STATE);

                CameraPageTask cameraPageTask = this.page.focusTimeoutTask;
                String stateStr;

                if (lensState == null) {
                    stateStr = "null";
                } else {
                    stateStr = lensState.toString();
                }

                // In the focused-and-locked state the trigger goes back to idle, so later requests
                // built from the builder carry no trigger. The timeout task is cancelled because
                // focus has settled.
                if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                    if (this.page.previewRequestBuilder != null && this.page.captureSession != null && this.page.previewRunning) {
                        CaptureRequest.Builder builder = this.page.previewRequestBuilder;
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    }

                    this.page.cameraHandler.removeCallbacks(cameraPageTask);
                } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    if (this.page.previewRequestBuilder != null && this.page.captureSession != null && this.page.previewRunning) {
                        CaptureRequest.Builder builder = this.page.previewRequestBuilder;
                        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    }

                    this.page.cameraHandler.removeCallbacks(cameraPageTask);
                    // In the locked-but-not-focused state the trigger gets the same reset, but the
                    // timeout task is rescheduled to run after 500 ms instead of being cancelled.
                    this.page.cameraHandler.postDelayed(cameraPageTask, 500L);
                } else {
                    // Any other state removes the task and posts it again, so at most one copy is
                    // pending and each such frame pushes it back. With frames every 33 ms, the
                    // task fires only 1500 ms after the last non-locked result.
                    this.page.cameraHandler.removeCallbacks(cameraPageTask);
                    this.page.cameraHandler.postDelayed(cameraPageTask, 1500L);
                }
                break;
        }

    }

    /**
     * Only the still-capture use (action 1) does extra work when a capture starts: it posts
     * ActionRunnable action 1 to the page's camera handler. Nothing is posted while that handler
     * is null.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        switch (this.action) {
            case 1:
                super.onCaptureStarted(session, request, timestamp, frameNumber);
                Handler handler = this.page.cameraHandler;

                if (handler != null) {
                    handler.post(new ActionRunnable(this, 1));
                    return;
                }
                return;

            case 0:
            case 2:
            default:
                super.onCaptureStarted(session, request, timestamp, frameNumber);
                return;
        }
    }
}
