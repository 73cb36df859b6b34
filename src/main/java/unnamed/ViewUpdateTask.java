/*
 * Applies one boolean to a target chosen by mode. Mode 0 sets the drawer's login button text. Mode
 * 1 passes the value to a TemplatePhotoConsumer. Other modes call the Material keyboard helper on
 * a view with the value.
 */
package unnamed;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

public final class ViewUpdateTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean value;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainDrawerFragment drawer = (MainDrawerFragment) this.target;
                // true shows the log-out label, false the log-in label.
                if (value) {
                    drawer.loginButton.setText("退出登录");
                } else {
                    drawer.loginButton.setText("登录");
                }
                break;
            case 1:
                TemplatePhotoConsumer consumer = (TemplatePhotoConsumer) this.target;
                // 把内容发送给消费者
                consumer.accept(value);
                break;
            default:
                View view = (View) this.target;
                ViewUtils.showKeyboard(view, value);
                break;
        }

    }

    public ViewUpdateTask(boolean value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

}
