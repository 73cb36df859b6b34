/*
 * Holds the first-page picture view of one favorites grid cell, looked up once when the holder is
 * created.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class FavoriteGridViewHolder extends RecyclerView.ViewHolder {
    public final ImageView firstPageImage;

    public FavoriteGridViewHolder(View view) {
        super(view);
        firstPageImage = view.findViewById(R.id.iv_firstPage_pic);
    }
}
