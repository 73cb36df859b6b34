/*
 * Takes the result of configuring a camera2 capture session and hands the session to the camera
 * page, marking its preview active. When the page is not switching cameras, it posts a UI action
 * to the main thread and restarts the repeating request. A failed configuration is ignored.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {
    public final CameraPage cameraPage;

    public CameraSessionCallback(CameraPage page) {
        this.cameraPage = page;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        CameraPage page = this.cameraPage;
        page.captureSession = session;
        page.previewActive = true;
        // During a camera switch the session is stored, but no UI action is posted and no
        // repeating request is started here.
        if (!page.switchingCamera) {
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 0));

            CameraPage.restartRepeatingRequest(page);
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
    }
}
