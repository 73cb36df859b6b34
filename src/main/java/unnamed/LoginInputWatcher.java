/*
 * Watches one login text field and, in afterTextChanged, updates the owning page according to
 * mode. Mode 0 tracks a verification code on a PhoneLoginPage, mode 1 reformats a phone number on
 * a PhoneLoginPage, and any other value reformats a phone number on a PasswordLoginPage. Each mode
 * recomputes a button's enabled state and background from flags shared with the page, and hides
 * the keyboard once the input reaches full length. The before and on callbacks route to
 * mode-specific hooks with empty bodies.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.PasswordLoginPage;
import site.zallavo.smartcamera.pages.PhoneLoginPage;

public final class LoginInputWatcher implements TextWatcher {
    public final AppCompatActivity activity;
    public final EditText input;
    /**
     * Selects the behaviour; the activity passed in must be the matching page type, or
     * afterTextChanged throws ClassCastException.
     */
    public final int mode;

    public LoginInputWatcher(AppCompatActivity activity,EditText content,int mode) {
        this.mode=mode;
        this.activity = activity;
        this.input = content;
    }

    private void beforeCodeChanged(CharSequence s, int start, int before, int count) {



    }

    private void beforePhoneChanged(CharSequence s, int start, int before, int count) {



    }

    private void beforePasswordPhoneChanged(CharSequence s, int start, int before, int count) {

    }

    private void onCodeChanged(CharSequence s, int start, int before, int count) {

    }

    private void onPhoneChanged(CharSequence s, int start, int before, int count) {

    }



    private void onPasswordPhoneChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * TextWatcher supplies count and after here; they are forwarded into parameters named before
     * and count.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch(mode){
            case 0:
                this.beforeCodeChanged(s, start, count, after);
                break;
            case 1:
                this.beforePhoneChanged(s, start, count, after);
                break;
            default:
                this.beforePasswordPhoneChanged(s, start, count, after);
        }

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch(mode){
            case 0:
                this.onCodeChanged(s, start, before, count);
                break;
            case 1:
                this.onPhoneChanged(s, start, before, count);
                break;
            default:
                this.onPasswordPhoneChanged(s, start, before, count);
        }

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch(mode){
            case 0:
                PhoneLoginPage codeInputPage = (PhoneLoginPage) this.activity;
                String code = editable.toString();
                codeInputPage.code = code;
                // isCountingDown is a guard shared with mode 1. While it is true, the code is
                // stored but the button is left unchanged.
                if (!codeInputPage.isCountingDown) {
                    int codeLength = code.length();
                    // canResend is true only at exactly 4 characters: "123" gives false, and
                    // "1234" gives true.
                    codeInputPage.canResend = codeLength == 4;
                    // The login button is enabled and given the active background only when
                    // canResend and isLoggingIn are both true; isLoggingIn is set by the mode 1
                    // branch.
                    int resId = (codeInputPage.isLoggingIn && codeInputPage.canResend) ? R.drawable.login__button_backshape : R.drawable.disable_login__button_backshape;
                    codeInputPage.findViewById(R.id.tv_btn_login).setEnabled(!codeInputPage.canResend || !codeInputPage.isLoggingIn ? false : true);
                    codeInputPage.findViewById(R.id.tv_btn_login).setBackgroundResource(resId);
                    codeInputPage.isCountingDown = false;
                    // Once 4 characters are entered, the keyboard is hidden using the watched
                    // field's window token.
                    if (codeInputPage.code.length() == 4) {
                        ((InputMethodManager) codeInputPage.getSystemService("input_method")).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
                    }
                }


                break;
            case 1:
                PhoneLoginPage phoneInputPage = (PhoneLoginPage) this.activity;

                phoneInputPage.cachedPhone = editable.toString();
                phoneInputPage.phoneInput = editable.toString().replaceAll(" ", "");
                // The flag stays true for the rest of this block and is cleared at its end.
                // Together with detaching the listener around setText, this keeps the reformat
                // from re-entering this method.
                if (!phoneInputPage.isCountingDown) {
                    phoneInputPage.isCountingDown = true;
                    String phoneDigits = editable.toString().replaceAll(" ", "");
                    StringBuilder formattedPhone = new StringBuilder();
                    // A space goes before the 4th and 8th digits, so "13812345678" becomes "138
                    // 1234 5678", 13 characters long.
                    for (int i = 0; i < phoneDigits.length(); i++) {

                        if (i == 3 || i == 7) {
                            formattedPhone.append(" ");
                        }
                        formattedPhone.append(phoneDigits.charAt(i));
                    }
                    SharedPreferences prefs = phoneInputPage.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    // When no start time is saved, 0 is used. The elapsed time is then huge, and
                    // the countdown counts as finished.
                    long codeStartTime = prefs.getLong("code_start_time", 0L);
                    long now = System.currentTimeMillis();
                    long elapsedSeconds = (now - codeStartTime) / 1000L;
                    // For example, 20 s after the code was sent leaves 40, so isLoggingIn stays
                    // false until a full 60 s have passed.
                    long remainingCountdown = 60L - elapsedSeconds;
                    phoneInputPage.isLoggingIn = phoneInputPage.phoneInput.length() == 11 && remainingCountdown <= 0L;
                    // The listener is detached while the formatted text is written, so this edit
                    // does not call back into the watcher. The cursor is then moved to the end.
                    phoneInputPage.phoneField.removeTextChangedListener(this);
                    phoneInputPage.phoneField.setText(formattedPhone.toString());
                    phoneInputPage.phoneField.setSelection(formattedPhone.length());
                    phoneInputPage.phoneField.addTextChangedListener(this);

                    // The send-code button is enabled only for an 11-digit phone, an expired
                    // countdown and agreed being false.
                    boolean enableCodeButton = phoneInputPage.isLoggingIn && !phoneInputPage.agreed;
                    boolean enableLoginButton = phoneInputPage.isLoggingIn && phoneInputPage.canResend;

                    phoneInputPage.findViewById(R.id.btn_sendCode).setEnabled(enableCodeButton);
                    phoneInputPage.findViewById(R.id.tv_btn_login).setEnabled(enableLoginButton);

                    int codeButtonResId = (phoneInputPage.isLoggingIn && !phoneInputPage.agreed)
                            ? R.drawable.sendcode__button_backshape
                            : R.drawable.disable_sendcode__button_backshape;

                    int loginButtonResId = (phoneInputPage.isLoggingIn && phoneInputPage.canResend)
                            ? R.drawable.login__button_backshape
                            : R.drawable.disable_login__button_backshape;

                    phoneInputPage.findViewById(R.id.btn_sendCode).setBackgroundResource(codeButtonResId);
                    phoneInputPage.findViewById(R.id.tv_btn_login).setBackgroundResource(loginButtonResId);
                    phoneInputPage.isCountingDown = false;
                    String enteredPhone = phoneInputPage.cachedPhone;
                    // cachedPhone holds the text as typed before reformatting; 13 characters
                    // matches 11 digits plus two spaces.
                    if (enteredPhone.length() == 13) {
                        InputMethodManager imm = (InputMethodManager) phoneInputPage.getSystemService("input_method");
                        imm.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
                    }
                }

                break;

            default:
                PasswordLoginPage passwordLoginPage = (PasswordLoginPage) this.activity;
                // passwordValid here only reflects whether the phone has 11 digits once spaces are
                // removed. phoneValid is not changed in this class, and both must be true to
                // enable the login button.
                String phone = editable.toString();
                passwordLoginPage.savedPhone = phone;
                passwordLoginPage.passwordValid = phone.replaceAll(" ", "").length() == 11;
                String rawPhone = editable.toString().replaceAll(" ", "");
                StringBuilder builder = new StringBuilder();
                // This uses the same 3-4-4 grouping as mode 1 but runs on every change, with no
                // isCountingDown guard.
                for (int i = 0; i < rawPhone.length(); i++) {
                    if (i == 3) {
                        builder.append(" ");
                    }
                    if (i == 7) {
                        builder.append(" ");
                    }
                    builder.append(rawPhone.charAt(i));
                }
                passwordLoginPage.phoneField.removeTextChangedListener(this);
                passwordLoginPage.phoneField.setText(builder.toString());
                passwordLoginPage.phoneField.setSelection(builder.length());
                passwordLoginPage.phoneField.addTextChangedListener(this);
                int resId = (passwordLoginPage.passwordValid && passwordLoginPage.phoneValid) ? R.drawable.sendcode__button_backshape : R.drawable.disable_sendcode__button_backshape;
                passwordLoginPage.findViewById(R.id.btn_pwdLogin).setBackgroundResource(resId);
                passwordLoginPage.findViewById(R.id.btn_pwdLogin).setEnabled(passwordLoginPage.passwordValid && passwordLoginPage.phoneValid);
                // savedPhone is the text before reformatting, so the keyboard hides once the typed
                // text is already 13 characters long.
                if (passwordLoginPage.savedPhone.length() == 13) {
                    ((InputMethodManager) passwordLoginPage.getSystemService("input_method")).hideSoftInputFromWindow(this.input.getWindowToken(), 0);
                }


                break;
        }

    }
}
