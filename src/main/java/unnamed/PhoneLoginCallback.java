/*
 * Handles JSON replies for the phone login page; mode picks how. Mode 0 reads a registration
 * check. On the exact "can register" message it requests an SMS code asynchronously and starts the
 * send-code countdown on the UI thread; otherwise it shows the server message. Any other mode
 * reads success, msg, token and detail from a login reply and hands them to the UI thread.
 * onFailure posts a separate UI action.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import site.zallavo.smartcamera.pages.PhoneLoginPage;

public final class PhoneLoginCallback {
    public final int mode;
    public final PhoneLoginPage page;

    public PhoneLoginCallback(PhoneLoginPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public void onFailure() {
        this.page.runOnUiThread(new MiscActionRunnable(this, 13));
    }

    public final void handleResponse(JSONObject response) {
        switch (mode) {
            case 0:
                String msg = response.optString("msg");
                // Only an exact text match counts as success. A missing msg gives an empty string
                // and takes the else branch.
                boolean success = msg.equals("手机号可以正常注册");
                PhoneLoginPage loginPage = this.page;
                if (success) {
                    String phoneNum = loginPage.phone;
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url("https://api.example:9090/sms/register/createCode/" + phoneNum)
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new ResponseCallback(1));
                    // agreed is set before the countdown runnable runs. The failure branch of
                    // ResetSendCodeRunnable clears it again.
                    loginPage.agreed = true;
                    loginPage.runOnUiThread(new ResetSendCodeRunnable(this, 0));
                } else {
                    loginPage.runOnUiThread(new UiTask(this, msg, 11));
                }

                return;
            default:
                // Defaults keep the reply usable when fields are absent: the fallback login-failed
                // message, success false, and the literal text null as the token.
                msg = response.optString("msg", "登录失败");
                success = response.optBoolean("success", false);
                String token = response.optString("token", "null");
                JSONObject user = response.optJSONObject("detail");
                this.page.runOnUiThread(new LoginResultRunnable(this, success, msg, user, token, 1));
        }
    }
}
