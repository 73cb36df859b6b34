/*
 * Holds one grid cell's thumbnail ImageView. It is looked up by id once, when the holder is
 * created, so each rebinding reuses it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

// 自定义的 ViewHolder，用于展示每一项的布局
public final class WorkThumbnailViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public WorkThumbnailViewHolder(View view) {
        super(view);
        // Null if the inflated layout has no view with this id.
        this.thumbnail = view.findViewById(R.id.works);
    }
}
