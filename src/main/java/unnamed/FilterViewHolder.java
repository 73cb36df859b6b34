/*
 * Holds one filter list row, looking up its rounded preview image and last-used marker once at
 * creation so binding code can reuse them without repeated view lookups.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FilterRoundImageView;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
    public final FilterRoundImageView filterImage;
    public final ConstraintLayout lastUse;
    public FilterViewHolder(@NonNull View itemView) {
        super(itemView);
        filterImage = itemView.findViewById(R.id.iv_filter_pic);
        lastUse = itemView.findViewById(R.id.last_use);
    }
}
