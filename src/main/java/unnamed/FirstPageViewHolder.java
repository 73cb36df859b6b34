/*
 * Holds the views of one first-page row: picture, place name, title and favourite count, looked up
 * once per holder so binding needs no further lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class FirstPageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView picture;
    public final TextView placeName;
    public final TextView title;
    public final TextView favNum;

    public FirstPageViewHolder(@NonNull View itemView) {
        super(itemView);
        this.picture = itemView.findViewById(R.id.iv_firstPage_pic);
        this.placeName = itemView.findViewById(R.id.tv_firstPage_placeName);
        // The like icon is only configured here and is not kept as a field.
        ImageView btnLike = itemView.findViewById(R.id.cb_firstPage_fav);
        favNum = itemView.findViewById(R.id.fav_num);
        title = itemView.findViewById(R.id.tv_title);

        
        // Not clickable, so the icon does not handle taps itself.
        btnLike.setClickable(false);

    }

}
