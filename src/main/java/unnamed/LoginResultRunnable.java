/*
 * Completes a login attempt for one of two pages. Mode 0 treats the owner as a PrefsHelper whose
 * target is a PasswordLoginPage, and any other mode treats it as a PhoneLoginCallback holding a
 * PhoneLoginPage. On success both pages show the message, set an OK result with isLogin,
 * userMessage (the user JSON as text) and token, and finish. On failure the entered password or
 * code is cleared; the phone page also shows an error icon and a fixed toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.PasswordLoginPage;
import site.zallavo.smartcamera.pages.PhoneLoginPage;

public final class LoginResultRunnable implements Runnable {
    public final int mode;
    /**
     * Typed as Object because its class depends on mode; a mismatched owner fails the cast in
     * run().
     */
    public final Object owner;
    public final boolean success;
    public final String message;
    public final JSONObject userInfo;
    public final String token;

    public LoginResultRunnable(Object owner, boolean success, String message, JSONObject userInfo, String token, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.success = success;
        this.message = message;
        this.userInfo = userInfo;
        this.token = token;
    }

    @Override
    public void run() {
        Intent result;
        switch (this.mode) {
            case 0:
                PasswordLoginPage passwordPage = (PasswordLoginPage) ((PrefsHelper) this.owner).target;
                // userInfo is dereferenced only on success, so it must be non-null then; on
                // failure it is never read.
                if (this.success) {
                    AppUtils.showToast(passwordPage, this.message);
                    result = new Intent();
                    result.putExtra("isLogin", true);
                    result.putExtra("userMessage", this.userInfo.toString());
                    result.putExtra("token", this.token);
                    passwordPage.setResult(Activity.RESULT_OK, result);
                    passwordPage.finish();
                } else {
                    passwordPage.passwordField.setText("");
                    AppUtils.showToast(passwordPage, this.message);
                }

                return;
            default:
                PhoneLoginPage phonePage = ((PhoneLoginCallback) this.owner).page;
                if (this.success) {
                    AppUtils.showToast(phonePage, this.message);
                    result = new Intent();
                    result.putExtra("isLogin", true);
                    result.putExtra("userMessage", this.userInfo.toString());
                    result.putExtra("token", this.token);
                    phonePage.setResult(Activity.RESULT_OK, result);
                    phonePage.finish();
                } else {
                    ImageView errorView = phonePage.findViewById(R.id.error_code);
                    errorView.setVisibility(View.VISIBLE);
                    phonePage.codeField.setText("");
                    // The error icon goes to ActionRunnable mode 11, posted 1500 ms later on a
                    // Handler bound to the calling thread's looper.
                    new Handler().postDelayed(new ActionRunnable(errorView, 11), 1500L);
                    AppUtils.showToast(phonePage, "验证码错误，请重新输入");
                }

        }
    }
}
