/*
 * Counts each frame delivered by the camera's ImageReader and hands the reader to DispatchTask
 * mode 7 on the page's `networkExecutor`, so frame work runs off the callback thread.
 */
package unnamed;

import android.media.ImageReader;

import site.zallavo.smartcamera.pages.CameraPage;

public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    public final CameraPage camera;
    /**
     * This class never changes these counters; both start at zero.
     */
    public int pendingFrames = 0;
    public int droppedFrames = 0;

    public ImageAvailableListener(CameraPage cameraPage) {
        this.camera = cameraPage;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader reader) {
        CameraPage cameraPage = this.camera;
        cameraPage.imageCount++;
        cameraPage.networkExecutor.execute(new DispatchTask(this, reader, 7));
    }
}
