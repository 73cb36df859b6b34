/*
 * Login by SMS code: the send button posts the phone number to checkPhoneStatus and the login
 * button posts tel and code to loginWithTel, each reply handled by a PrefsHelper wrapping a
 * PhoneLoginCallback (mode 0 for the code request, 1 for login). onClick copies the stripped phone
 * and the code into fields on every click before branching. A start time read from
 * "code_start_time" in "app_prefs" lets a reopened screen resume the 60-second send-code lockout.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;

import unnamed.RemoteApi;
import unnamed.LoginInputWatcher;
import unnamed.PhoneLoginCallback;
import unnamed.SendCodeTimer;
import unnamed.AppUtils;
import unnamed.StringUtils;
import unnamed.PrefsHelper;

public class PhoneLoginPage extends AppCompatActivity implements View.OnClickListener {
    public EditText phoneField, codeField;
    public String phoneInput, cachedPhone;
    public TextView countdownText;
    public boolean isCountingDown, isLoggingIn;
    public LinearLayout sendCodeButton;
    public RemoteApi apiClient;
    public boolean canResend = false;
    public boolean agreed = false;
    public String phone;
    public String code;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_login_page);
        apiClient = new RemoteApi();
        findViewById(R.id.btn_back2).setOnClickListener(this);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 稳定布局
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 全屏显示
        );
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sendCodeButton = findViewById(R.id.btn_sendCode);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        // Login stays disabled until a code has been requested or a countdown is still running.
        findViewById(R.id.btn_login).setEnabled(false);

        AppUtils.verifyAppIntegrity(this);
        countdownText = findViewById(R.id.tv_countdown);
        countdownText.setClickable(false);
        countdownText.setEnabled(false);
        phoneField = findViewById(R.id.et_phone);
        codeField = findViewById(R.id.et_code);
        phoneField.addTextChangedListener(new LoginInputWatcher(this,phoneField,1));
        codeField.addTextChangedListener(new LoginInputWatcher(this,codeField,0));



        findViewById(R.id.tv_btn_login).setClickable(false);
        findViewById(R.id.btn_sendCode).setEnabled(false);
        findViewById(R.id.tv_btn_login).setEnabled(false);
        // 检查是否有进行中的倒计时
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // A missing key gives 0, which makes the elapsed time huge and the remainder negative, so
        // no timer starts.
        long startTime = prefs.getLong("code_start_time", 0);
        // Whole seconds left of 60 since the stored start, by integer division: a start 45 900 ms
        // ago gives 45 s elapsed and 15 s left, so SendCodeTimer runs for 15 000 ms.
        long remainingTime = 60 - ((System.currentTimeMillis() - startTime) / 1000);

        if (remainingTime > 0) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.sendcode__button_backshape_hassent);
            findViewById(R.id.btn_login).setEnabled(true);
            sendCodeButton.setAlpha(0.2f);
            new SendCodeTimer(this, remainingTime * 1000).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click, back included, so the fields hold the latest input whenever a
        // request is built.
        phone = phoneField.getText().toString().replaceAll(" ","");
        code = codeField.getText().toString();
        int viewId = v.getId();
        if (viewId == R.id.btn_back2) {
            finish();
        } else if (viewId == R.id.btn_sendCode) {
            // Validation reads phoneInput, a field separate from phone; a match needs 11 digits
            // starting with a listed prefix such as 138 or 199.
            if (!phoneInput.matches("(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}")) {
                AppUtils.showToast(this, "请输入正确的手机号码");
            } else {

                // A disabled button takes no further taps while the request is out; it is dimmed
                // to 20% opacity and login is enabled at the same time.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setBackgroundResource(R.drawable.sendcode__button_backshape_hassent);
                findViewById(R.id.btn_login).setEnabled(true);
                sendCodeButton.setAlpha(0.2f);
                // 处理验证码请求结果的回调
                PhoneLoginCallback codeCallback = new PhoneLoginCallback(this,0);
                // Built by string concatenation, giving {"phoneNumber": "13812345678"} for that
                // number.
                RequestBody body = RequestBody.create(StringUtils.concatThree("{\"phoneNumber\": \"", phone, "\"}"), RemoteApi.JSON_TYPE);
                Request request = new Request.Builder().url("https://api.example:9090/user/checkPhoneStatus")
                        .post(body).addHeader("Content-Type", "application/json").build();
                // Uses the shared RemoteApi.client, whereas login below creates a new
                // OkHttpClient.
                RemoteApi.client.newCall(request).enqueue(new PrefsHelper(codeCallback, 26));
            }
        } else if (viewId == R.id.btn_login) {
            // 处理登录请求结果的回调
            PhoneLoginCallback loginCallback = new PhoneLoginCallback(this,1);
            // Phone and code are sent as they stand, with no pattern or length check on this path.
            JSONObject json = new JSONObject();
            try {
                json.put("tel", phone);
                json.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(json.toString(), RemoteApi.JSON_TYPE);
            Request request = new Request.Builder().url("https://api.example:9090/user/loginWithTel")
                    .post(body).build();
            new OkHttpClient().newCall(request).enqueue(new PrefsHelper(loginCallback, 27));
        }
    }
}
