/*
 * Reloads a CameraPage's latest thumbnail whenever the observed content changes. The page is held
 * only through a WeakReference, so a registered observer does not keep it alive. Once the page is
 * collected, changes are ignored.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraPageObserver extends ContentObserver {
    public CameraPageObserver(Handler handler, CameraPage page) {
        super(handler);
        pageRef = new WeakReference<CameraPage>(page);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        CameraPage page = (CameraPage) pageRef.get();
        if (page != null) {
            page.loadLatestThumbnail();
        }
    }

    public final WeakReference pageRef;
}
