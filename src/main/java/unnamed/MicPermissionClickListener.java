/*
 * Dialog button listener that, whichever button is pressed, asks for the record-audio permission
 * on the camera page with request code 200. Android delivers the result to the page's permission
 * callback with that code.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import site.zallavo.smartcamera.pages.CameraPage;

public final class MicPermissionClickListener implements DialogInterface.OnClickListener {
    public final CameraPage page;

    public MicPermissionClickListener(CameraPage page) {
        super();
        this.page = page;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        CameraPage page = this.page;
        page.getClass();
        ActivityCompat.requestPermissions(page, new String[]{"android.permission.RECORD_AUDIO"}, 200);
    }
}
