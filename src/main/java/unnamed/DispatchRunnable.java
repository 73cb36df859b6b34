/*
 * Packs three deferred actions into one Runnable, and mode picks which one runs. Mode 0 refreshes
 * two favourites rows and reloads a photo bitmap with Glide. Mode 1 does nothing. Any other mode
 * forwards index and payload to a profile installer diagnostics callback. The target and payload
 * are cast according to the mode, so the caller must pass objects that match the mode it chooses.
 */
package unnamed;

import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller;

import com.bumptech.glide.Glide;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final int index;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(Object target, int index, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FavoritesAdapter adapter = (FavoritesAdapter) this.target;
                MyPagePhoto photo = (MyPagePhoto) this.payload;
                adapter.notifyItemChanged(this.index);
                // Notifies both the row at index and the row at selectedPosition. If the two are
                // equal, that row is simply notified twice.
                adapter.notifyItemChanged(adapter.selectedPosition);
                Glide.with(adapter.context)
                        .asBitmap()
                        .load(photo.path)
                        .into(new PhotoLoadTarget(adapter, photo, 1));
                break;
            case 1:
                // DeviceProfileWriter reports to its own callback; there is no public call for it.
                break;
            default:
                ((ProfileInstaller.DiagnosticsCallback) this.target).onResultReceived(this.index, this.payload);
        }
    }
}
