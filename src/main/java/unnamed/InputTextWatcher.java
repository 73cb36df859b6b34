/*
 * Reacts to edits after they happen; the before and during callbacks do nothing. Mode 0 stores the
 * text on PasswordLoginPage and enables the login button only when both of its flags are true. Any
 * other mode drives SearchPage. It toggles the cancel icon, switches between history and results
 * tabs, and debounces searches on the results fragment by 500 ms, cancelling the pending search on
 * every edit.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.PasswordLoginPage;
import site.zallavo.smartcamera.pages.SearchPage;

public final class InputTextWatcher implements TextWatcher {
    public final int mode;
    /**
     * Cast to PasswordLoginPage in mode 0 and to SearchPage otherwise, so the host must match the
     * mode.
     */
    public final AppCompatActivity host;

    public InputTextWatcher(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    private final void onInputChangeFour(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onInputChangeOne(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onInputChangeThree(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onInputChangeTwo(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                PasswordLoginPage passwordLoginPage = (PasswordLoginPage) this.host;
                passwordLoginPage.savedPassword = editable.toString();
                // `phoneValid` here tracks only whether this field is non-empty. `passwordValid`
                // is not set in this method and keeps whatever value it had.
                passwordLoginPage.phoneValid = !passwordLoginPage.savedPassword.isEmpty();
                // The background and the enabled state use the same condition, so the button never
                // looks active while disabled.
                int buttonBackground = (passwordLoginPage.passwordValid && passwordLoginPage.phoneValid) ? R.drawable.login__button_backshape : R.drawable.disable_login__button_backshape;
                passwordLoginPage.findViewById(R.id.btn_pwdLogin).setBackgroundResource(buttonBackground);
                passwordLoginPage.findViewById(R.id.btn_pwdLogin).setEnabled(passwordLoginPage.passwordValid && passwordLoginPage.phoneValid);
                return;
            default:
                SearchPage searchPage = (SearchPage) this.host;
                if (editable.length() > 0) {
                    searchPage.keyword = editable.toString();
                    searchPage.findViewById(R.id.search_cancel_icon).setVisibility(View.VISIBLE);
                } else {
                    searchPage.showFragment(SearchPage.HISTORY_TAB);
                    searchPage.findViewById(R.id.search_cancel_icon).setVisibility(View.GONE);
                }
                String keyValue = editable.toString();
                // The results tab shows only for text; empty text keeps the history tab. The rest
                // runs on every edit, empty or not. If no fragment carries the results tag,
                // nothing below happens.
                searchPage.showFragment(editable.length() > 0 ? 1 : 0);
                SearchResultsFragment searchResultsFragment = (SearchResultsFragment) searchPage.getSupportFragmentManager().findFragmentByTag("SearchPage_FRAGMENT_1_TAG");
                if (searchResultsFragment != null) {
                    Handler handler = searchResultsFragment.handler;
                    ChatTask pendingTask = searchResultsFragment.pendingSearch;
                    // Cancelling the previous task gives the debounce. Typing "ca" then "cat"
                    // within 500 ms drops the "ca" search, and only "cat" runs.
                    if (pendingTask != null) {
                        handler.removeCallbacks(pendingTask);
                    }
                    // Text equal to the last query posts nothing new, even though any pending task
                    // was just removed.
                    if (!keyValue.equals(searchResultsFragment.query) && !keyValue.isEmpty()) {
                        searchResultsFragment.query = keyValue;
                        searchResultsFragment.pendingSearch = new ChatTask(searchResultsFragment, keyValue, 3);
                        handler.postDelayed(searchResultsFragment.pendingSearch, 500L);
                    } else if (keyValue.isEmpty()) {
                        // Empty text clears the results at once and runs MiscActionRunnable mode
                        // 16 on the UI thread. `query` keeps its old value.
                        searchResultsFragment.results.clear();
                        searchResultsFragment.getActivity().runOnUiThread(new MiscActionRunnable(searchResultsFragment, 16));
                    }
                }
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
