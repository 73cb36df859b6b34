/*
 * Shows the change-password screen in portrait. onCreate registers a result launcher; tapping the
 * change button starts ResetPasswordPage through it, so that page's result goes to the
 * PageResultHandler created in onCreate. The back button closes the page.
 */
package site.zallavo.smartcamera.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.PageResultHandler;
import unnamed.AppUtils;

@SuppressLint("NonConstantResourceId")
public class ChangePasswordPage extends AppCompatActivity implements View.OnClickListener {

    // 定义一个用于重置密码的ActivityResultLauncher
    // 用于处理启动 ResetPasswordPage 后的结果
    public static final int zeroCode = 0;
    /**
     * Must be registered in onCreate, since the Activity Result API rejects registration once the
     * activity has reached STARTED; onClick relies on it already being set.
     */
    public ActivityResultLauncher<Intent> resetLauncher;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_page);
        // Locks this screen to portrait, matching the SourceLockedOrientationActivity suppression
        // above.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppUtils.verifyAppIntegrity(this);


        // 注册 ActivityResultLauncher
        // 这个启动器将启动 ResetPasswordPage，并在其结束时接收结果
        // 在点击更改密码按钮后，会启动这个启动器
        resetLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),//这个是一个标准的启动 Activity 的结果处理器
                new PageResultHandler(this, 3) // 自定义的结果处理器
        );

        // 初始化密码修改按钮
        Button btnToChangePassword = findViewById(R.id.change_password_btn);
        findViewById(R.id.btn_back).setOnClickListener(this);

        btnToChangePassword.setOnClickListener(this);
    }

    // 点击事件监听器，处理用户点击重置密码按钮的逻辑
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_password_btn) {
            // 启动 ResetPasswordPage
            Intent intent = new Intent(this, ResetPasswordPage.class);
            // The reset page's result does not come back to onClick; it is delivered to the
            // handler passed at registration.
            resetLauncher.launch(intent); // 调用启动器启动 ResetPasswordPage
        }else if(v.getId() == R.id.btn_back){
            finish();
        }
    }

}
