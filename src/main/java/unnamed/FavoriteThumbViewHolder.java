/*
 * Holds one recycled list row and keeps its filter image view, so binding code can reach it
 * without looking it up again.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FilterRoundImageView;

public final class FavoriteThumbViewHolder extends RecyclerView.ViewHolder {
    public final FilterRoundImageView filterImage;

    public FavoriteThumbViewHolder(View itemView) {
        super(itemView);
        filterImage = itemView.findViewById(R.id.iv_filter_pic);
        ConstraintLayout container = itemView.findViewById(R.id.last_use);
    }
}
