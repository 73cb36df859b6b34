/*
 * The hint's id depends on kind: kind 0 passes photo.imageId, and other kinds pass
 * photo.updateTime narrowed to int. The bitmap reaches showHint only when the adapter's context is
 * a CameraPage; otherwise it is dropped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Glide target that passes the loaded bitmap to CameraPage.showHint. kind 0 requires a
 * MyPhotosAdapter adapter and any other kind a FavoritesAdapter. A mismatch throws
 * ClassCastException.
 */
public final class PhotoLoadTarget extends CustomTarget {
    public final RecyclerView.Adapter adapter;
    public final MyPagePhoto photo;
    public final int kind;

    public PhotoLoadTarget(RecyclerView.Adapter adapter, MyPagePhoto photo, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.photo = photo;
    }

    private void onDrawableIgnored(Drawable drawable) {
    }

    private void onDrawableDiscarded(Drawable drawable) {
    }

    /**
     * The bitmap is only passed on and never stored here, so nothing needs releasing when the load
     * is cleared.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {
        // The load must have been requested as a Bitmap; any other resource type throws
        // ClassCastException here.
        Bitmap bitmap = (Bitmap) obj;
        switch (this.kind) {
            case 0:
                Context context = ((MyPhotosAdapter) this.adapter).context;
                if (context instanceof CameraPage) {
                    ((CameraPage) context).showHint(this.photo.imageId, this.photo.path, bitmap, true);
                }
                break;
            default:
                Context context2 = ((FavoritesAdapter) this.adapter).context;
                if (context2 instanceof CameraPage) {
                    ((CameraPage) context2).showHint((int) this.photo.updateTime, this.photo.path, bitmap, true);
                }
                break;
        }
    }
}
