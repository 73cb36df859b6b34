/*
 * Serves two unrelated callbacks through one pair of fields. startPreview sizes a SurfaceTexture,
 * builds a preview capture request on the CameraPage reached through the callback, and opens a
 * capture session over three output surfaces. onConfigureTab labels the first two tabs for a
 * TabLayoutMediator and stores the matching adapter fragments on the bottom-sheet fragment. Which
 * method can run depends on the runtime types given to the constructor.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;

import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Both fields are untyped, and their meaning depends on the method called. For startPreview they
 * are a CameraStateCallback and a Size. For onConfigureTab they are a FindIdeaBottomSheetFragment
 * and a FindIdeaPagerAdapter. Any other pairing throws ClassCastException.
 */
public final class CameraSurfaceHandler implements TabLayoutMediator.TabConfigurationStrategy {
    public final Object settings;
    public final Object owner;

    public CameraSurfaceHandler(Object owner,Object settings){
        this.owner=owner;
        this.settings=settings;
    }

    public void startPreview(SurfaceTexture texture) {
        CameraStateCallback callback = (CameraStateCallback) this.owner;
        Size size = (Size) this.settings;

        size.getWidth();
        size.getHeight();

        // The buffer size is set before the texture is wrapped in a Surface, so preview frames
        // come out at the chosen size.
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        CameraPage page = callback.page;
        page.previewSurface = new Surface(texture);

        try {
            // The builder is stored in two page fields that point to the same object, so a change
            // made through either field alters this request.
            page.requestBuilder = page.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            page.previewRequestBuilder = page.requestBuilder;
            page.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            page.setFpsRange();

            // Face detection is requested only when AI is enabled and faceCount is non-zero.
            // rescanPending is set whenever AI is enabled, whatever faceCount is.
            if (page.aiEnabled) {
                if (page.faceCount != 0) {
                    page.requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);

                }
                page.rescanPending = true;
            }

            // The request targets the preview and photo reader surfaces but not the jpeg reader.
            // That surface is only registered with the session below, so other requests on the
            // same session can use it.
            page.requestBuilder.addTarget(page.previewSurface);
            Surface imageReaderSurface = page.photoReader.getSurface();
            page.requestBuilder.addTarget(imageReaderSurface);

            Surface previewTarget= page.previewSurface;
            Surface jpegTarget = page.jpegReader.getSurface();
            Surface photoTarget = page.photoReader.getSurface();

            // The session is created over all three surfaces. page.captureSessionCallback receives
            // the result, and its callbacks run on page.cameraHandler.
            page.cameraDevice.createCaptureSession(Arrays.asList(previewTarget, jpegTarget, photoTarget), page.captureSessionCallback, page.cameraHandler);

        } catch (CameraAccessException e) {
            // CameraAccessException is rethrown unchecked, so a camera error propagates out of
            // startPreview.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int index) {

        FindIdeaPagerAdapter pagerAdapter = (FindIdeaPagerAdapter) this.settings;
        FindIdeaBottomSheetFragment fragment = (FindIdeaBottomSheetFragment) this.owner;

        // Indices other than 0 and 1 leave the tab without a label and assign no fragment.
        switch (index) {
            case 0:
                fragment.photoFragment =  pagerAdapter.firstFragment;
                tab.setText("社区");
                break;

            case 1:
                fragment.videoFragment = pagerAdapter.secondFragment;
                tab.setText("我的模板");
                break;

            default:
                break;
        }
    }
}
