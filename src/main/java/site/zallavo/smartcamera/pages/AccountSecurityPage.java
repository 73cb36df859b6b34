/*
 * Shows the account security screen. onCreate inflates the layout, looks up the back button and
 * seven entry buttons, and makes the activity the click listener of all eight. onClick then
 * dispatches on the view id: back closes the page and the password entry opens a password page.
 */
package site.zallavo.smartcamera.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.AppUtils;

public class AccountSecurityPage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Selects the page the password entry opens: true leads to ChangePasswordPage and false to
     * SetPasswordPage; being final and true, it always picks ChangePasswordPage.
     */
    public final boolean hasPassword = true;

    public ImageView backButton;
    public Button phoneNumButton, pwdButton, wechatButton, weiboButton, qqButton, findBackButton, logOffButton;
    /**
     * Every button on this page routes here, so a new button needs both a listener in onCreate and
     * a branch matching its id.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_sec_back){
            finish();
        }else if(v.getId() == R.id.btn_phoneNum_into){
            // 手机号入口暂无操作
        }else if(v.getId() == R.id.btn_pwd_into){
            if(hasPassword){
                Intent intent = new Intent(this, ChangePasswordPage.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, SetPasswordPage.class);
                startActivity(intent);
            }
        }
        // 其他按钮暂无操作
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.account_security_page);

        AppUtils.verifyAppIntegrity(this);

        TextView phoneNumText = findViewById(R.id.tv_phoneNum_into);
        TextView pwdText = findViewById(R.id.tv_pwd_into);
        TextView wechatText = findViewById(R.id.tv_wechat_into);
        TextView weiboText = findViewById(R.id.tv_weibo_into);
        TextView qqText = findViewById(R.id.tv_qq_into);

        backButton = findViewById(R.id.btn_sec_back);
        phoneNumButton = findViewById(R.id.btn_phoneNum_into);
        pwdButton = findViewById(R.id.btn_pwd_into);
        wechatButton = findViewById(R.id.btn_wechat_into);
        weiboButton = findViewById(R.id.btn_weibo_into);
        qqButton = findViewById(R.id.btn_qq_into);
        findBackButton = findViewById(R.id.btn_findback_into);
        logOffButton = findViewById(R.id.btn_log_off_into);

        // Listeners are attached only after every findViewById; a lookup returns null if its id is
        // missing from account_security_page, and setOnClickListener would then throw.
        backButton.setOnClickListener(this);
        phoneNumButton.setOnClickListener(this);
        pwdButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        findBackButton.setOnClickListener(this);
        logOffButton.setOnClickListener(this);
    }
}
