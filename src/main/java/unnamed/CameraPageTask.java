/*
 * Runs one of two UI steps for a camera page that it holds only weakly, and does nothing once that
 * page has been collected. Mode 0 shows the exposure seek bar. Any other mode hides the focus
 * overlay, recentres the exposure progress and puts the camera back on continuous autofocus and
 * auto exposure. In either mode, when the page's flag says the step should not happen, the task
 * removes its own pending posts from the page's main handler.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraPageTask implements Runnable {

    /**
     * Zero selects the exposure seek bar branch in run(); every other value selects the focus
     * reset branch.
     */
    public final int mode;
    /**
     * A weak reference, so a task still waiting in a handler queue does not keep the page alive;
     * run() checks get() for null before touching any field.
     */
    public final WeakReference pageRef;

    public CameraPageTask(CameraPage page, int mode) {
        this.mode = mode;
        // Both arms store the same weak reference, so mode only changes what run() does.
        switch (mode) {
            case 1:
                this.pageRef = new WeakReference<>(page);
                break;
            default:
                this.pageRef = new WeakReference<>(page);
                break;
        }

    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                WeakReference ref = this.pageRef;
                CameraPage page = (CameraPage) ref.get();
                if (page != null) {
                    // When recommendedReady is false the seek bar is shown. Otherwise
                    // removeCallbacks(this) drops any posts of this same instance still queued on
                    // the main handler.
                    if (!page.recommendedReady) {
                        View view = page.exposureSeekBar;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        page.recommendedReady = false;
                    } else {
                        Handler mainHandler = page.mainHandler;
                        if (mainHandler != null) {
                            mainHandler.removeCallbacks(this);
                        }
                    }
                }
                return;
            }
            default: {
                WeakReference ref = this.pageRef;
                CameraPage page = (CameraPage) ref.get();
                if (page != null) {
                    // While focusActive is set, the overlay is left as it is and queued posts of
                    // this task are dropped from the main handler.
                    if (!page.focusActive) {
                        FocusView focusView = page.focusView;
                        if (focusView != null) {
                            // Clearing focusRect before invalidate() makes the next draw leave out
                            // the rectangle; the view is then hidden along with its seek bar.
                            focusView.focusRect = null;
                            focusView.invalidate();
                            focusView.setVisibility(View.GONE);
                            View seekBar = focusView.seekBar;
                            if (seekBar != null) {
                                seekBar.setVisibility(View.GONE);
                            }
                        }
                        // Puts progress at the middle of the range; for example, minExposure 0 and
                        // maxExposure 20 give 10.
                        page.exposureProgress = (page.maxExposure - page.minExposure) / 2;
                        page.autoFocusRunning = false;
                        // return to continuous auto focus and auto exposure
                        if (page.cameraDevice != null && page.captureSession != null) {
                            CaptureRequest.Builder builder = page.requestBuilder;
                            if (builder != null) {
                                // The second set on the same key replaces the first, so the built
                                // request carries the cancel trigger, followed by continuous-video
                                // autofocus and auto exposure on.
                                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                                page.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                                page.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                page.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                                try {
                                    // This replaces the session's current repeating request;
                                    // capture results go to captureCallback on the faceHandler
                                    // thread.
                                    page.captureSession.setRepeatingRequest(page.requestBuilder.build(), page.captureCallback, page.faceHandler);
                                } catch (CameraAccessException e) {
                                    // The exception is caught and its message discarded, so the UI
                                    // above is already reset even if the camera keeps its previous
                                    // request.
                                    e.getMessage();
                                }
                            }
                        }
                    } else {
                        Handler mainHandler = page.mainHandler;
                        if (mainHandler != null) {
                            mainHandler.removeCallbacks(this);
                        }
                    }
                }
                return;
            }
        }
    }
}
