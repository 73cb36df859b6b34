/*
 * Lets the user type a new password twice and, when both entries match, starts an ActionRunnable
 * with code 13 on a background thread. onCreate binds the two text fields, reads the saved token,
 * and sends the back, save and two eye buttons to onClick, which branches on the view id. Each eye
 * button flips its own visibility flag, swaps its icon and switches its field between masked and
 * visible input.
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
import unnamed.AppUtils;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;

public class SetPasswordPage extends AppCompatActivity implements View.OnClickListener{
    /**
     * Read once in onCreate from the stored preferences; it stays null when loadPrefs returns null
     * or no token key is saved.
     */
    public String token;
    /**
     * Set from the first field on each save click, before the thread starts, so it holds the value
     * that was just compared.
     */
    public String password;
    public TextView passwordView;
    public TextView repasswordView;
    /**
     * Tracks only the first field; it starts false, so the first tap on its eye shows the text.
     */
    public boolean passwordVisible=false;
    public boolean repasswordVisible=false;
    public RemoteApi apiHelper;


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.save_button) {
            password = passwordView.getText().toString();
            String rePassword = repasswordView.getText().toString();

            // Exact, case-sensitive comparison; two empty fields are equal, so an empty password
            // also goes on to the request.
            if (password.equals(rePassword)) {
                // Runs off the UI thread; nothing in this class waits for it or reads back its
                // outcome.
                new Thread(new ActionRunnable(this, 13)).start();

            } else {
                Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.password_eye) {
            ImageView passwordEye = findViewById(R.id.password_eye);
            TextView passwordView = findViewById(R.id.password);
            // True means the text is shown, so this tap masks it again with the password input
            // type and the closed-eye icon.
            if (passwordVisible) {
                passwordVisible = false;
                passwordEye.setImageResource(R.drawable.password_eye);
                passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordVisible = true;
                passwordEye.setImageResource(R.drawable.password_eye_open);
                passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        } else if (view.getId() == R.id.repassword_eye) {
            ImageView repasswordEye = findViewById(R.id.repassword_eye);
            TextView repasswordView = findViewById(R.id.repassword);
            // Same toggle as above, kept apart for the confirmation field with its own flag.
            if (repasswordVisible) {
                repasswordVisible = false;
                repasswordEye.setImageResource(R.drawable.password_eye);
                repasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                repasswordVisible = true;
                repasswordEye.setImageResource(R.drawable.password_eye_open);
                repasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_password_page);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImageButton bt_exit = findViewById(R.id.btn_back);
        passwordView = findViewById(R.id.password);
        repasswordView = findViewById(R.id.repassword);
        AppUtils.verifyAppIntegrity(this);
        Button bt_save = findViewById(R.id.save_button);
        bt_exit.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        apiHelper = new RemoteApi();
        PrefsHelper prefsHelper = new PrefsHelper(this);
        SharedPreferences prefs = prefsHelper.loadPrefs();

        // loadPrefs may return null, and then token is left null.
        if (prefs != null){
            token = prefs.getString("token",null);
        }

        ImageButton passwordEye = findViewById(R.id.password_eye);
        passwordEye.setOnClickListener(this);
        ImageButton repasswordEye = findViewById(R.id.repassword_eye);
        repasswordEye.setOnClickListener(this);
    }

}
