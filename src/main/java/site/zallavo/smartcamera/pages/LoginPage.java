/*
 * Login entry activity that makes both login routes depend on the terms checkbox. onCheckedChanged
 * copies the checkbox state into agreedToTerms. onClick launches PasswordLoginPage or
 * PhoneLoginPage through loginLauncher only when that flag is true, and otherwise shows a toast
 * asking the user to read and accept the service agreement and privacy policy. A PageResultHandler
 * with code 9 receives the results of those pages. The protocol link opens a bottom sheet showing
 * the bundled privacy page.
 */
package site.zallavo.smartcamera.pages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.PageResultHandler;
import unnamed.AppUtils;
import unnamed.PrivacySheetFragment;

public class LoginPage extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Defaults to false and changes only in onCheckedChanged, so logins stay blocked until the box
     * is ticked.
     */
    public boolean agreedToTerms;
    public static final int NO_RESULT_CODE = 0;
    public ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            agreedToTerms = true;
        } else {
            agreedToTerms = false;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_back) {
                finish();
                return;
        } else if(v.getId()==R.id.btn_pwdLogin) {
            // Without agreement, control falls through to the toast below.
            if(agreedToTerms) {
                Intent intent= new Intent(this, PasswordLoginPage.class);
                loginLauncher.launch(intent);
                return;
            }
            AppUtils.showToast(this,"请先阅读并同意服务协议和隐私政策");
        } else if(v.getId()==R.id.btn_phoneNumLogin) {
            if(agreedToTerms) {
                Intent intent= new Intent(this, PhoneLoginPage.class);
                loginLauncher.launch(intent);
                return;
            }
            AppUtils.showToast(this,"请先阅读并同意服务协议和隐私政策");
        } else if(v.getId()==R.id.protocol) {
            // The URL points at privacy.html in the app's assets. getTag() is null for a fragment
            // not yet added, so the sheet is shown without a tag.
            PrivacySheetFragment sheetFragment = new PrivacySheetFragment("file:///android_asset/privacy.html");
            sheetFragment.show(this.getSupportFragmentManager(), sheetFragment.getTag());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_page);
        // Lay the content out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_pwdLogin).setOnClickListener(this);
        this.findViewById(R.id.btn_phoneNumLogin).setOnClickListener(this);
        // this WeChat login is disabled by default and unclickable
        this.findViewById(R.id.tv_btn_wechatLogin).setClickable(false);
        // The phone text label is likewise only made non-clickable, so btn_phoneNumLogin is the
        // only way to start phone login.
        this.findViewById(R.id.tv_btn_phoneNumLogin).setClickable(false);
        this.findViewById(R.id.protocol).setOnClickListener(this);
        CheckBox checkBox = this.findViewById(R.id.cb_has_agreed);
        checkBox.setOnCheckedChangeListener(this);

        AppUtils.verifyAppIntegrity(this);

        // Registration happens in onCreate, before the activity starts, as
        // registerForActivityResult requires; loginLauncher stays null until then.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PageResultHandler(this, 9)
        );
    }
}
