/*
 * Click handler for the first account-closing prompt. It opens a second, non-cancelable
 * confirmation dialog whose further behaviour is handed to a DialogShowListener once the dialog is
 * shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

public final class ClearAccountListener implements DialogInterface.OnClickListener {
    public final MainDrawerFragment owner;
    public final SharedPreferences prefs;

    public ClearAccountListener(MainDrawerFragment owner, SharedPreferences prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AtomicInteger seconds = new AtomicInteger(5);
        // The positive button gets no listener here, and its label starts at 5 seconds to match
        // the AtomicInteger. The counter, the dialog and the preferences all go to
        // DialogShowListener, which is attached before show so it fires on display. The sheet
        // cannot be dismissed by back or an outside tap.
        final AlertDialog countdownDialog = new AlertDialog.Builder(owner.getContext())
                .setTitle("注销账号")
                .setMessage("再次确认是否要注销账号?")
                .setPositiveButton("确认 (5秒)", null)
                .setNegativeButton("取消", new DismissClickListener(0))
                .setCancelable(false)
                .create();

        countdownDialog.setOnShowListener(new DialogShowListener(owner, countdownDialog, seconds, prefs));
        countdownDialog.show();
    }
}
