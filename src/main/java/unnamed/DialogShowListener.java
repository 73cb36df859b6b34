/*
 * When the account dialog appears, its positive button is disabled and a CountdownTask is
 * scheduled one second later with the shared counter and the same Handler. The button's click
 * handling is then replaced by DeleteAccountClickListener, which gets that Handler, the
 * preferences and the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final MainDrawerFragment owner;
    public final AlertDialog dialog;
    public final AtomicInteger counter;
    public final SharedPreferences prefs;

    public DialogShowListener(MainDrawerFragment mainDrawerFragment, AlertDialog alertDialog, AtomicInteger counter, SharedPreferences prefs) {
        this.owner = mainDrawerFragment;
        this.dialog = alertDialog;
        this.counter = counter;
        this.prefs = prefs;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        View button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button only once the dialog is shown, which is why this work
        // happens in onShow rather than before show().
        button.setEnabled(false);
        // The no-argument Handler binds to the current thread's looper; onShow is called on the UI
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new CountdownTask(this.counter, button, handler, 1), 1000L);
        // Setting the listener on the button itself replaces the dialog's own click handling, so a
        // tap no longer dismisses the dialog automatically.
        button.setOnClickListener(new DeleteAccountClickListener(this.owner, handler, this.prefs, alertDialog));
    }
}
