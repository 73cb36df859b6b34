/*
 * Handler on a given Looper that holds its CameraPage only through a weak reference, so messages
 * queued on it do not keep the page reachable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import site.zallavo.smartcamera.pages.CameraPage;

public final class PreviewHandler extends Handler {
    /**
     * get() returns null once the page has been collected.
     */
    public final WeakReference pageRef;

    public PreviewHandler(Looper looper, CameraPage page) {
        super(looper);
        pageRef = new WeakReference(page);
    }

    @Override
    public final void handleMessage(Message msg) {
        // 仅取出CameraPage引用，暂不处理任何消息
        CameraPage page = (CameraPage) pageRef.get();
    }
}
