/*
 * Password change form with three fields, each paired with an eye icon that switches its field
 * between masked and plain text. onCreate reads the token from the user's preferences. Save checks
 * that the new password and its repetition match, stores the new one in newPassword and starts
 * ActionRunnable in mode 12 on a new thread, handing it this activity.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.ActionRunnable;
import unnamed.RemoteApi;
import unnamed.AppUtils;
import unnamed.PrefsHelper;

public class ResetPasswordPage extends AppCompatActivity implements View.OnClickListener{

    public TextView passwordText;
    public TextView repasswordText;
    public boolean oldPasswordVisible = false;
    public boolean passwordVisible = false;
    public boolean repasswordVisible = false;
    public String token;
    public String newPassword;
    public RemoteApi apiClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_page);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageButton backButton = findViewById(R.id.btn_back);
        passwordText = findViewById(R.id.password);
        repasswordText = findViewById(R.id.repassword);
        Button saveButton = findViewById(R.id.save_button);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        apiClient = new RemoteApi();
        // 初始化 UserPrefs
        PrefsHelper userPrefs = new PrefsHelper(this);
        SharedPreferences prefs = userPrefs.loadPrefs();

        // 通过 UserPrefs 获取 Token
        if (prefs != null) {
            // Stays null when no preferences load; the save flow still runs.
            token = prefs.getString("token", null);
        }
        AppUtils.verifyAppIntegrity(this);
        findViewById(R.id.old_password_eye).setOnClickListener(this); // 设置点击监听器
        findViewById(R.id.password_eye).setOnClickListener(this); // 设置点击监听器
        findViewById(R.id.repassword_eye).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; clicks on any other view do nothing.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.save_button) {
            // Kept on the activity, which is what ActionRunnable receives below.
            newPassword = passwordText.getText().toString();
            String repassword = repasswordText.getText().toString();

            // Exact comparison, spaces and case included: "abc" against "abc " is rejected, while
            // two empty fields count as a match and still start the request.
            if (newPassword.equals(repassword)) {
                // 启动线程发送请求
                new Thread(new ActionRunnable(this, 12)).start();
            } else {
                // 显示错误信息
                Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.old_password_eye) {
            ImageView iconEye = findViewById(R.id.old_password_eye);
            TextView etText = findViewById(R.id.old_password);
            // Each eye has its own flag, starting false (masked); the three branches differ only
            // in view ids and flag.
            oldPasswordVisible = !oldPasswordVisible; // 切换状态
            if (oldPasswordVisible) {
                iconEye.setImageResource(R.drawable.password_eye_open);
                // Shows the text unmasked; the else branch sets TYPE_CLASS_TEXT with the password
                // variation, which masks it again.
                etText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
            } else {
                iconEye.setImageResource(R.drawable.password_eye);
                etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
            }
        } else if (v.getId() == R.id.password_eye) {
            ImageView iconEye = findViewById(R.id.password_eye);
            TextView etText = findViewById(R.id.password);
            passwordVisible = !passwordVisible; // 切换状态
            if (passwordVisible) {
                iconEye.setImageResource(R.drawable.password_eye_open);
                etText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
            } else {
                iconEye.setImageResource(R.drawable.password_eye);
                etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
            }
        } else if (v.getId() == R.id.repassword_eye) {
            ImageView iconEye = findViewById(R.id.repassword_eye);
            TextView etText = findViewById(R.id.repassword);
            repasswordVisible = !repasswordVisible; // 切换状态
            if (repasswordVisible) {
                iconEye.setImageResource(R.drawable.password_eye_open);
                etText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
            } else {
                iconEye.setImageResource(R.drawable.password_eye);
                etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
            }
        }
    }
}
