/*
 * Holds one list item's view and caches its picture ImageView so an adapter can bind images into
 * it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class PageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView pageImage;

    public PageViewHolder(View view) {
        super(view);
        this.pageImage = view.findViewById(R.id.iv_firstPage_pic);
        view.findViewById(R.id.loading_gif);
    }
}
