/*
 * Runs on the UI thread for the phone login page in two modes. Mode 0 records in app_prefs when
 * the SMS code wait began and starts a SendCodeTimer. Any other mode shows a network toast, clears
 * agreed, and restores the send-code button to its enabled, fully opaque state with its original
 * label.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.PhoneLoginPage;

public final class ResetSendCodeRunnable implements Runnable {
    public final int mode;
    public final PhoneLoginCallback owner;

    public ResetSendCodeRunnable(PhoneLoginCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PhoneLoginPage page = owner.page;
                SharedPreferences prefs = page.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // Stored as epoch milliseconds; apply writes the value asynchronously.
                editor.putLong("code_start_time", System.currentTimeMillis()).apply();
                new SendCodeTimer(owner).start();
                break;
            }
            default: {
                PhoneLoginPage page = owner.page;
                AppUtils.showToast(page, "请检测网络设置");
                page.agreed = false;
                page.countdownText.setText("发送验证码");
                page.sendCodeButton.setEnabled(true);
                page.sendCodeButton.setBackgroundResource(R.drawable.sendcode__button_backshape);
                page.sendCodeButton.setAlpha(1.0F);
            }
        }
    }
}
