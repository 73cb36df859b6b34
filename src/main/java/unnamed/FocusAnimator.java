package unnamed;

import site.zallavo.smartcamera.custom_components.FocusView;

/**
 * Moves the exposure seek bar of the focus view beside the tapped point (x, y) and redraws the
 * focus frame.
 */
public final class FocusAnimator implements Runnable {
    public final FocusView focusView;
    public final float x;
    public final float y;

    public FocusAnimator(FocusView focusView, float x, float y) {
        this.focusView = focusView;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        if (focusView.seekBar != null) {
            focusView.seekBar.setX(x);
            focusView.seekBar.setY(y);
        }
        focusView.invalidate();
    }
}
