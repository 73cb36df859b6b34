/*
 * Takes the latest frame from an ImageReader, stores a new CaptureTask for it on the camera page
 * and runs that task on a new thread; a null frame is ignored.
 */
package unnamed;

import android.media.Image;
import android.media.ImageReader;

import site.zallavo.smartcamera.pages.CameraPage;

public final class JpegReaderListener implements ImageReader.OnImageAvailableListener {

    public final CameraPage page;

    public JpegReaderListener(CameraPage page) {
        this.page = page;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image != null) {
            CameraPage cameraPage = this.page;
            cameraPage.captureTask = new CaptureTask(cameraPage, image);
            new Thread(cameraPage.captureTask).start();
        }
    }
}
