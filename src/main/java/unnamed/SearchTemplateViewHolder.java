/*
 * Holds the picture, place name and favourite count views of one search-result row, looked up once
 * when the holder is built. The favourite icon is found only to make it non-clickable and is not
 * kept in a field.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class SearchTemplateViewHolder extends RecyclerView.ViewHolder {
    public final TextView placeNameView;
    public final TextView favCountView;
    public final ImageView picView;

    public SearchTemplateViewHolder(View itemView) {
        super(itemView);
        picView =itemView.findViewById(R.id.iv_firstPage_pic);
        placeNameView =itemView.findViewById(R.id.tv_firstPage_placeName);
        ImageView favView =itemView.findViewById(R.id.cb_firstPage_fav);
        favCountView =itemView.findViewById(R.id.fav_num);
        favView.setClickable(false);

    }

}
