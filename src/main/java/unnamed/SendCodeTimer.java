/*
 * Counts down the send-code button on a phone login screen. Each second it writes the remaining
 * seconds into countdownText. At the end it clears agreed, restores the label and resets the
 * button. Mode 0 targets a PhoneLoginPage with a caller-given length; mode 1 targets a
 * PhoneLoginCallback's page with a fixed 60 seconds.
 */
package unnamed;

import android.os.CountDownTimer;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.PhoneLoginPage;

public final class SendCodeTimer extends CountDownTimer {
    /**
     * Each constructor sets mode and target together, so the casts in onTick and onFinish match
     * the target's type.
     */
    public SendCodeTimer(PhoneLoginPage page, long millisCount) {
        super(millisCount, 1000);
        mode = 0;
        this.target = page;
    }

    @Override
    public final void onFinish() {
        switch (mode) {
        // In mode 0 the btn_sendCode view is enabled at finish when the phone field already holds
        // 11 digits (else the phone watcher enables it), while mode 1 always enables the button;
        // both restore its background.
        case 0:
            ((PhoneLoginPage) target).agreed = false;
            ((PhoneLoginPage) target).countdownText.setText("发送验证码");
            // Exactly 11 characters are needed; a 10-character field leaves the button disabled
            // with the disabled background.
            boolean phoneReady = ((PhoneLoginPage) target).phoneInput != null && ((PhoneLoginPage) target).phoneInput.length() == 11;
            ((PhoneLoginPage) target).findViewById(R.id.btn_sendCode).setEnabled(phoneReady);
            ((PhoneLoginPage) target).sendCodeButton.setBackgroundResource(phoneReady ? R.drawable.sendcode__button_backshape : R.drawable.disable_sendcode__button_backshape);
            ((PhoneLoginPage) target).sendCodeButton.setAlpha(1.0f);
            break;
        default:
            ((PhoneLoginCallback) target).page.agreed = false;
            ((PhoneLoginCallback) target).page.countdownText.setText("发送验证码");
            ((PhoneLoginCallback) target).page.sendCodeButton.setEnabled(true);
            ((PhoneLoginCallback) target).page.sendCodeButton.setBackgroundResource(R.drawable.sendcode__button_backshape);
            ((PhoneLoginCallback) target).page.sendCodeButton.setAlpha(1.0f);
            break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
        case 0: {
            // Integer division truncates, so 59,400 ms left shows 59.
            long seconds = millisUntilFinished / 1000;
            String text = seconds + " 秒后重发";
            ((PhoneLoginPage) target).countdownText.setText(text);
            break;
        }
        default:
            long seconds = millisUntilFinished / 1000;
            String text = seconds + " 秒后重发";
            ((PhoneLoginCallback) target).page.countdownText.setText(text);
            break;
        }
        
    }

    public SendCodeTimer(PhoneLoginCallback callback) {
        // Runs for 60,000 ms with a tick every 1,000 ms.
        super(60000, 1000);
        mode = 1;
        this.target = callback;
    }

    public final int mode;
    public final Object target;
}
