/*
 * Connects the camera page to the EasyFloat floating logo. invoke wires the logo and angle
 * read-out clicks. drag tracks the finger and, on release, uses the drop position to decide
 * whether to click the logo or dock it at a screen edge, and dragEnd hands off to the page.
 * showHint and setSpeechText take in hint and speech text and forward it to the UI thread. Most of
 * the state lives in fields of the shared CameraPage.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class FloatCallbacks implements FloatWindowListener, OnFloatCallbacks, OnInvokeView {
    public final CameraPage page;

    public FloatCallbacks(CameraPage page) {
        this.page = page;
    }

    @Override // com.lzf.easyfloat.interfaces.OnInvokeView
    public void invoke(View view) {
        // the logo shows or hides the AI-help float; the angle read-out opens the bounds dialog
        view.findViewById(R.id.xiaohui_logo).setOnClickListener(new DialogClickListener(0, this));
        view.findViewById(R.id.angle_view).setOnClickListener(new DialogClickListener(1, this));
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void touchEvent(View view, MotionEvent event) {
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void drag(View view, MotionEvent event) {
        // Only the X position is stored; the raw Y is read and discarded.
        page.lastTouchRawX = event.getRawX();
        event.getRawY();
        // The speech bubble is repositioned on every move event, so it follows the logo while
        // visible.
        if (page.xiaohuiVoiceView.getVisibility() == View.VISIBLE) {
            page.positionXiaohuiBubble();
        }
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return;
        }
        // xiaohuiPlaying blocks re-entry. It is set here, and a CameraPageUiTask with mode 4 is
        // posted 500 ms later on every exit path.
        if (page.xiaohuiPlaying) {
            return;
        }
        page.xiaohuiPlaying = true;
        try {
            int currentX = (int) page.lastTouchRawX;
            int viewWidth = view.getWidth();
            if (!page.xiaohuiLogoActive) {
                // Example with a 1080 px display and a 200 px view: a release at x=880 gives
                // |880-1080+200| = 0, so there is no click. A release at x=500 gives 380 > 50 and
                // clicks the logo, and any x from 51 to 79 also clicks.
                if (Math.abs((currentX - AppUtils.getDisplayWidth(page)) + viewWidth) > 50 || (currentX > 50 && currentX < 80)) {
                    View logoView = view.findViewById(R.id.xiaohui_logo);
                    page.aspectRatioKey = true;
                    if (page.xiaohuiLogoSelected) {
                        page.xiaohuiLogoActive = true;
                    }
                    logoView.performClick();
                }
                // A release within 30 px of either edge docks the logo via updateXiaohuiFloat; on
                // a 1080 px display that means x < 30 or x > 1050. This can run after the click
                // above for the same release.
                if (Math.abs(currentX - AppUtils.getDisplayWidth(page)) < 30 || currentX < 30) {
                    View imageView = view.findViewById(R.id.xiaohui_logo);
                    int imageViewWidth = imageView.getWidth();
                    page.aspectRatioKey = true;
                    page.updateXiaohuiFloat(imageView, imageViewWidth, AppUtils.getDisplayWidth(page));
                }
            } else if (Math.abs(currentX - AppUtils.getDisplayWidth(page)) < 30 || currentX < 30) {
                View imageView = view.findViewById(R.id.xiaohui_logo);
                int imageViewWidth = imageView.getWidth();
                page.aspectRatioKey = true;
                page.xiaohuiLogoSelected = true;
                page.xiaohuiLogoActive = false;
                page.updateXiaohuiFloat(imageView, imageViewWidth, AppUtils.getDisplayWidth(page));
            }
            new Handler().postDelayed(new CameraPageUiTask(page, 4), 500L);
        } catch (Exception e) {
            new Handler().postDelayed(new CameraPageUiTask(page, 4), 500L);
        } catch (Throwable th) {
            new Handler().postDelayed(new CameraPageUiTask(page, 4), 500L);
            throw th;
        }
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void dragEnd(View view) {
        page.onXiaohuiFloatDragEnd(view);
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void dismiss() {
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void createdResult(boolean isCreated, String msg, View view) {
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void hide(View view) {
    }

    @Override // com.lzf.easyfloat.interfaces.OnFloatCallbacks
    public void show(View view) {
    }

    @Override // FloatWindowListener
    public void showHint(String hint) {
        // same path as the overlay's draw hints: CameraVoiceTask turns pose guidance on after the lock
        page.runOnUiThread(new CameraVoiceTask(this, hint, 0));
    }

    public void setSpeechText(String text) {
        // The text is stored on the page before the runnable is posted, so it is already in place
        // when CameraResultRunnable runs on the UI thread.
        page.lastCameraAction = text;
        page.runOnUiThread(new CameraResultRunnable(0, this));
    }
}
