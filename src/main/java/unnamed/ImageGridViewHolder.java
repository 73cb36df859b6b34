/*
 * RecyclerView holder that looks up the thumbnail ImageView once per item view, so binding can set
 * images without searching the view again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class ImageGridViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public ImageGridViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.iv_firstPage_pic);
    }
}
