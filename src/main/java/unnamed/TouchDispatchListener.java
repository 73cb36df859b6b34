/*
 * A touch listener whose kind decides what the target is: with 0 a camera page whose gesture and
 * scale detectors both see each event, with any other value a custom image button that fades on
 * press and clicks on release. The target is cast on each event, so a kind that does not match the
 * target fails with ClassCastException at the first touch.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import site.zallavo.smartcamera.custom_components.CustomImageButton;
import site.zallavo.smartcamera.pages.CameraPage;

public final class TouchDispatchListener implements View.OnTouchListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public TouchDispatchListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean consumed;
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                // The scale detector is fed every event, but only the gesture detector's result
                // decides whether the event is consumed.
                boolean gesture = ((CameraPage) target).gestureDetector.onTouchEvent(event);
                ((CameraPage) target).scaleDetector.onTouchEvent(event);
                consumed = gesture;
                break;
            default:
                CustomImageButton imageButton = ((CustomImageButton) target);

                // A disabled button still returns true, so it takes the touches without fading or
                // clicking.
                if (imageButton.isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 按下时，渐变成半透明
                            imageButton.animate().alpha(0.3f).setDuration(10).start();
                            break;

                        case MotionEvent.ACTION_UP:
                            // 抬起时，恢复为不透明
                            imageButton.animate().alpha(1f).setDuration(200).start();
                            // Any ACTION_UP counts as a click; the listener does not check where
                            // the finger was lifted.
                            imageButton.performClick();
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // 取消点击（例如移动到按钮外部），恢复透明度
                            imageButton.animate().alpha(1f).setDuration(200).start();
                            break;
                    }
                    // Returning true for every action, ACTION_MOVE included, keeps the rest of the
                    // gesture coming to this listener.
                    consumed = true;

                } else {
                    consumed = true;
                }
                break;
        }
        return consumed;
    }
}
