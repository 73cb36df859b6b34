/*
 * Background work on one camera frame, with the mode choosing the path. Mode 0 and every mode
 * other than 1 save the frame to a temp file through CameraPage.saveImageToTempFile, then post an
 * ImageUploadTask to the UI thread with flag 0 (mode 0) or 1 (otherwise). Mode 1 compresses the
 * NV21 frame to JPEG, stores it as Base64 on the page and posts a UI update. It then queues a mode
 * 2 task for the same bytes, so that frame is also saved and uploaded.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import site.zallavo.smartcamera.pages.CameraPage;

public final class FrameEncodeTask implements Runnable {
    public final int mode;
    public final ImageAvailableListener frameHolder;
    public final byte[] frameData;

    public FrameEncodeTask(ImageAvailableListener frameHolder, byte[] frameData, int mode) {
        this.mode = mode;
        this.frameHolder = frameHolder;
        this.frameData = frameData;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ImageAvailableListener holder = this.frameHolder;
                long startTime = System.currentTimeMillis();
                CameraPage page = holder.camera;
                // The holder's pendingFrames and droppedFrames go in as width and height here,
                // while mode 1 reads them in the opposite order for the YUV image.
                int width = holder.pendingFrames;
                int height = holder.droppedFrames;
                File file = CameraPage.saveImageToTempFile(page, this.frameData, width, height, page);
                long endTime = System.currentTimeMillis();
                page.runOnUiThread(new ImageUploadTask(holder, file, 0));
                break;
            }
            case 1: {
                ImageAvailableListener holder = this.frameHolder;
                CameraPage page = holder.camera;
                long compressStart = System.currentTimeMillis();
                int previewWidth = holder.droppedFrames;
                int previewHeight = holder.pendingFrames;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                YuvImage yuvImage = new YuvImage(this.frameData, ImageFormat.NV21, previewWidth, previewHeight, null);
                Rect rect = new Rect(0, 0, previewWidth, previewHeight);
                int quality = 100;
                yuvImage.compressToJpeg(rect, quality, baos);
                byte[] jpegData = baos.toByteArray();

                // 超过 1MB 时逐步降低质量重新压缩
                while (jpegData.length / 1024.0 / 1024.0 > 1.0f && quality > 10) {
                    // The stream is reset so each pass holds only the newest encoding, not every
                    // pass appended together.
                    baos.reset();
                    quality -= 10;
                    yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), quality, baos);
                    jpegData = baos.toByteArray();
                }

                page.lastFrameBase64 = Base64.encodeToString(jpegData, Base64.NO_WRAP);
                long compressEnd = System.currentTimeMillis();
                page.lastFrameBase64.getClass();
                page.runOnUiThread(new CameraUiUpdater(holder, 2));

                // Each mode 1 run creates a new single-thread executor for this follow-up. The
                // future is not awaited, so saving runs apart from the UI update.
                CompletableFuture cf = CompletableFuture.runAsync(
                        new FrameEncodeTask(holder, this.frameData, 2),
                        Executors.newSingleThreadExecutor()
                );
                break;
            }
            default: {
                ImageAvailableListener holder = this.frameHolder;
                CameraPage page = holder.camera;
                int width = holder.pendingFrames;
                int height = holder.droppedFrames;
                File imageFile = CameraPage.saveImageToTempFile(page, this.frameData, width, height, page);
                page.runOnUiThread(new ImageUploadTask(holder, imageFile, 1));
                break;
            }
        }
    }
}
