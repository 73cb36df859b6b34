/*
 * Password login screen: on the login button it strips spaces from the phone number, checks it
 * against the mobile number pattern, then posts tel and password as JSON to the loginWithPassword
 * endpoint. The reply arrives asynchronously at ApiCallback, which wraps a PrefsHelper built with
 * this activity in mode 10. Input watchers on both fields are attached in onCreate.
 */
package site.zallavo.smartcamera.pages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;

import unnamed.ApiCallback;
import unnamed.RemoteApi;
import unnamed.InputTextWatcher;
import unnamed.LoginInputWatcher;
import unnamed.AppUtils;
import unnamed.PrefsHelper;

public class PasswordLoginPage extends AppCompatActivity implements View.OnClickListener {
    public EditText phoneField, passwordField;
    public String savedPhone, savedPassword;
    public RemoteApi apiClient;
    public boolean phoneValid, passwordValid ;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.verifyAppIntegrity(this);
        setContentView(R.layout.password_login_page);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        apiClient = new RemoteApi();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_pwdLogin).setOnClickListener(this);
        phoneField = findViewById(R.id.et_phone);
        passwordField = findViewById(R.id.et_pwd);
        phoneField.addTextChangedListener(new LoginInputWatcher(this,phoneField,2));
        passwordField.addTextChangedListener(new InputTextWatcher(this,0));
        findViewById(R.id.tv_btn_login).setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Spaces are removed first, so "138 1234 5678" is checked and sent as "13812345678".
        String phone = phoneField.getText().toString().replaceAll(" ","");
        String password = passwordField.getText().toString();
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            finish();
        } else if (viewId == R.id.btn_pwdLogin) {
            // 手机号验证
            if (!phone.matches("(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}")) {
                // Reached when the number is not 11 digits starting with a listed prefix, e.g.
                // "12812345678" fails because 12 is not listed; no request is sent.
                AppUtils.showToast(this, "请输入正确的手机号码");
                return;
            }
            // 登录请求
            PrefsHelper loginCallback = new PrefsHelper(this, 10);
            // The password goes out exactly as typed, without trimming or a length check, so an
            // empty field still produces a request.
            JSONObject json = new JSONObject();
            try {
                json.put("tel", phone);
                json.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(json.toString(), RemoteApi.JSON_TYPE);
            Request request = new Request.Builder().url("https://api.example:9090/user/loginWithPassword")
                    .post(body).build();
            // enqueue runs the call on OkHttp's background threads, so ApiCallback is invoked off
            // the main thread; a new client is created on each click.
            new OkHttpClient().newCall(request).enqueue(new ApiCallback(loginCallback, 2));
        }
    }
}
