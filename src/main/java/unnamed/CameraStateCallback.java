/*
 * Relays camera2 device state into the owning CameraPage. An opened device is stored on the page
 * and follow-up work is posted through glSurfaceView. A disconnect or error closes the device and
 * clears the page's reference, and an error also finishes the page.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final CameraPage page;
    public CameraStateCallback(CameraPage page) {
        this.page = page;
    }
    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        page.switchingCamera = false;
        page.cameraDevice = camera;
        page.sessionOpen   = true;
        page.glSurfaceView.post( new TaskRunnable(this,4));
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        camera.close();
        page.cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        camera.close();
        page.cameraDevice = null;
        page.finish();
    }
}
