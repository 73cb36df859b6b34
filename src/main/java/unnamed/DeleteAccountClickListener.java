/*
 * Confirms account deletion from a dialog: it cancels pending work on the handler, then sends a
 * deleteAccount POST carrying the saved token, or, with no token, shows the login tip and hides it
 * after two seconds using the fragment's stored ActionRunnable. The dialog is dismissed on every
 * path. The HTTP response goes to a PrefsHelper in mode 25 that wraps one in mode 3 bound to the
 * fragment.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import site.zallavo.smartcamera.pages.MyPage;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final MainDrawerFragment fragment;
    public final Handler handler;
    public final SharedPreferences preferences;
    public final AlertDialog dialog;

    public DeleteAccountClickListener(MainDrawerFragment fragment, Handler handler, SharedPreferences preferences, AlertDialog dialog) {
        this.fragment = fragment;
        this.handler = handler;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // A null token clears every pending callback and message on this handler, not only those
        // of one runnable.
        handler.removeCallbacksAndMessages(null);
        ActionRunnable hideRunnable = fragment.hideLoginTipAction;
        if (preferences != null) {
            String token = preferences.getString("token", null);
            if (token != null) {
                if (fragment.getActivity() instanceof MyPage) {
                    ((MyPage) fragment.getActivity()).updateContentLayout(false);
                }

                // Disabling the button keeps a second tap from sending another delete request
                // while this one is pending.
                fragment.cancelAccountButton.setEnabled(false);
                RemoteApi api = fragment.apiClient;
                PrefsHelper callback = new PrefsHelper(fragment, 3);
                // Only makes a missing client throw; the request itself is built right here rather
                // than through it.
                api.getClass();
                // A 360 s read timeout allows a long server-side delete, while connecting is
                // capped at 15 s and writing at 30 s.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(360, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
                RequestBody body = RequestBody.create("{}", MediaType.parse("application/json"));
                Request request = new Request.Builder()
                        .url("https://api.example:9090/user/deleteAccount")
                        .addHeader("Authorization", token)
                        .addHeader("Content-Type", "application/json")
                        .post(body)
                        .build();
                // enqueue returns at once; the callback runs later on OkHttp's worker thread, not
                // the UI thread.
                client.newCall(request).enqueue(new PrefsHelper(callback, 25));
            } else {
                // Without prefs or a token this and the branch below do the same thing: show the
                // tip and hide it after 2000 ms.
                fragment.loginTipView.setVisibility(View.VISIBLE);
                fragment.handler.postDelayed(hideRunnable, 2000L);
            }
        } else {
            fragment.loginTipView.setVisibility(View.VISIBLE);
            fragment.handler.postDelayed(hideRunnable, 2000L);
        }
        dialog.dismiss();
    }
}
