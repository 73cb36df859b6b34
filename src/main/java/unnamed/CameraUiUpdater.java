/*
 * Runs a camera-page update chosen by kind, posted as a Runnable. It reaches the CameraPage
 * through the owner's camera field. It either shows and starts the scan and loading animations, or
 * turns face detection in the repeating capture request on or off to follow the page's aiEnabled
 * flag. rescanPending records which face-detect state was last applied, so each kind-1 branch acts
 * only when the flag and that record disagree.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.view.View;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraUiUpdater implements Runnable {
    /**
     * Selects the branch in run: 1 syncs face detection, and every other value shows and starts
     * both animations.
     */
    public final int kind;
    /**
     * Holds the CameraPage that every branch reads and changes.
     */
    public final ImageAvailableListener owner;

    public CameraUiUpdater(ImageAvailableListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CameraPage cp = this.owner.camera;
                cp.scanAnim.setVisibility(View.VISIBLE);
                cp.scanAnim.playAnimation();
                cp.loadingAnim.setVisibility(View.VISIBLE);
                cp.loadingAnim.playAnimation();
                return;
            }
            case 1: {
                CameraPage cp = this.owner.camera;
                // Turning on runs only when AI is enabled and no earlier enable is recorded, so
                // repeated posts don't resend the same request.
                if (!cp.rescanPending && cp.aiEnabled) {
                    if (cp.previewActive) {
                        // The mode is set to SIMPLE only when faceCount is non-zero; with a count
                        // of zero the request is re-sent with whatever mode the builder already
                        // holds.
                        if (cp.faceCount != 0) {
                            cp.requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                        }
                        try {
                            // Re-issuing the repeating request is what makes the changed builder
                            // take effect; a CameraAccessException is printed and rescanPending is
                            // still updated below.
                            cp.captureSession.setRepeatingRequest(cp.requestBuilder.build(), cp.captureCallback, cp.cameraHandler);
                        } catch (CameraAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Set even when no preview is active, so a later disable can still run.
                    cp.rescanPending = true;
                } else if (cp.rescanPending && !cp.aiEnabled) {
                    if (cp.previewActive && cp.requestBuilder != null) {
                        cp.requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                        try {
                            cp.captureSession.setRepeatingRequest(cp.requestBuilder.build(), cp.captureCallback, cp.cameraHandler);
                        } catch (CameraAccessException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Cleared even without an active preview, so the next enable can run.
                    cp.rescanPending = false;
                }
                return;
            }
            // Any kind other than 0 or 1 does the same as kind 0.
            default: {
                CameraPage cp = this.owner.camera;
                cp.scanAnim.setVisibility(View.VISIBLE);
                cp.scanAnim.playAnimation();
                cp.loadingAnim.setVisibility(View.VISIBLE);
                cp.loadingAnim.playAnimation();
                return;
            }
        }
    }
}
