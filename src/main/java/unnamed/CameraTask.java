/*
 * Runs one camera-page UI step chosen by an action code. Action 2 hides the focus frame when
 * focusing is idle. Action 3 clears the preview surface and reopens the camera. Action 4 runs a
 * countdown that posts itself again and ends in a still capture. The countdown reads
 * page.delayDeadline and keeps the last second it showed in page.selectedTab.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import site.zallavo.smartcamera.custom_components.FocusView;
import site.zallavo.smartcamera.pages.CameraPage;

// 拍摄相关
public final class CameraTask implements Runnable {
    // 宿主
    public final CameraPage page;
    // 标记
    public final int action;

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Action 0 stores the fragment's magnification text view in the page's zoomText
                // field.
                page.zoomText = page.cameraFragment.magnificationText;
                break;
            case 1:
                page.positionXiaohuiBubble();
                break;
            case 2:
                // 不忙时隐藏对焦框，否则移除定时任务
                if (!page.focusBusy) {
                    FocusView focusView = page.focusView;
                    focusView.focusRect = null;
                    focusView.invalidate();
                    focusView.setVisibility(View.GONE);

                    if (focusView.seekBar != null) {
                        focusView.seekBar.setVisibility(View.GONE);
                    }


                    page.focusActive = false;
                } else {
                    // While focusing is still busy, the pending hide task is removed instead, so
                    // the frame stays on screen.
                    page.mainHandler.removeCallbacks(page.hideFocusTask);
                }
                break;
            case 3:
                if (page.previewSurface != null) {
                    // The old preview's EGL surface is cleared before the camera is opened again.
                    CameraPage.clearEglSurface(page.previewSurface);
                }


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    // Placed in finally so the camera is reopened even if the 100 ms wait is
                    // interrupted.
                    page.openCamera();
                }
                break;
            case 4:
                // 使用 SystemClock 计算倒计时
                page.timeText.setVisibility(View.VISIBLE);
                long now = SystemClock.elapsedRealtime();
                long remaining = page.delayDeadline - now;
                // Once the deadline is reached, the counter is hidden, the picture is taken and
                // countingDown is cleared; the task does not post itself again.
                if (remaining <= 0) {
                    page.timeText.setVisibility(View.GONE);
                    page.captureStill();
                    page.countingDown = false;
                } else {
                    // Integer division truncates, so 2950 ms remaining shows 2. The text and
                    // animation change only when this whole-second value differs from the last one
                    // shown.
                    int sec = (int) (remaining / 1000);
                    // 秒数变化时才更新
                    if (sec != page.selectedTab) {
                        page.selectedTab = sec;

                        page.timeText.setText(String.valueOf(sec));
                        page.timeText.setPivotX(page.timeText.getWidth() / 2);
                        page.timeText.setPivotY(page.timeText.getHeight() / 2);

                        android.animation.ObjectAnimator scaleX =
                                android.animation.ObjectAnimator.ofFloat(page.timeText, "scaleX", 2f, 3f, 2f);
                        android.animation.ObjectAnimator scaleY =
                                android.animation.ObjectAnimator.ofFloat(page.timeText, "scaleY", 2f, 3f, 2f);
                        android.animation.ObjectAnimator alpha =
                                android.animation.ObjectAnimator.ofFloat(page.timeText, "alpha", 1f, 0.5f, 1f);

                        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
                        set.playTogether(scaleX, scaleY, alpha);
                        // 2 秒完成整个动画
                        set.setDuration(2000);
                        set.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
                        set.start();
                    }
                    // Polls every 100 ms until the deadline passes. This polling, not the 2 s
                    // animation, decides when the capture happens.
                    page.delayHandler.postDelayed(this, 100);
                }
                break;
            default:
                // Any other action code enables the camera switch button again.
                page.cameraSwitchBtn.setEnabled(true);
                CameraFragment fragment = (CameraFragment) page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_0_TAG");
                break;
        }


    }

    public CameraTask(CameraPage page, int action) {
        this.action = action;
        this.page = page;
    }


}
