/*
 * Holds the list row shown while more items load, keeping its loading image view, which is looked
 * up once at construction.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class LoadingViewHolder extends  RecyclerView.ViewHolder {

    public final ImageView loadingGif;


    public LoadingViewHolder(View itemView) {
        super(itemView);
        loadingGif = itemView.findViewById(R.id.loading_gif);
    }

}
