package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraPageTask implements Runnable {

    public final int mode;
    public final WeakReference pageRef;

    public CameraPageTask(CameraPage camera, int i) {
        this.mode = i;
        switch (i) {
            case 1:
                this.pageRef = new WeakReference<>(camera);
                break;
            default:
                this.pageRef = new WeakReference<>(camera);
                break;
        }

    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                WeakReference weakReference = this.pageRef;
                CameraPage p = (CameraPage) weakReference.get();
                if (p != null) {
                    if (!p.recommendedReady) {
                        View view = p.exposureSeekBar;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        p.recommendedReady = false;
                    } else {
                        Handler mainHandler = p.mainHandler;
                        if (mainHandler != null) {
                            mainHandler.removeCallbacks(this);
                        }
                    }
                }
                return;
            }
            default: {
                WeakReference weakReference2 = this.pageRef;
                CameraPage p2 = (CameraPage) weakReference2.get();
                if (p2 != null) {
                    if (!p2.focusActive) {
                        FocusView focusView = p2.focusView;
                        if (focusView != null) {
                            focusView.focusRect = null;
                            focusView.invalidate();
                            focusView.setVisibility(View.GONE);
                            View seekBar = focusView.seekBar;
                            if (seekBar != null) {
                                seekBar.setVisibility(View.GONE);
                            }
                        }
                        p2.exposureProgress = (p2.maxExposure - p2.minExposure) / 2;
                        p2.autoFocusRunning = false;
                        // return to continuous auto focus and auto exposure
                        if (p2.cameraDevice != null && p2.captureSession != null) {
                            CaptureRequest.Builder builder = p2.requestBuilder;
                            if (builder != null) {
                                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                                p2.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
                                p2.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 3);
                                p2.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
                                try {
                                    p2.captureSession.setRepeatingRequest(p2.requestBuilder.build(), p2.captureCallback, p2.faceHandler);
                                } catch (CameraAccessException e) {
                                    e.getMessage();
                                }
                            }
                        }
                    } else {
                        Handler mainHandler2 = p2.mainHandler;
                        if (mainHandler2 != null) {
                            mainHandler2.removeCallbacks(this);
                        }
                    }
                }
                return;
            }
        }
    }
}
