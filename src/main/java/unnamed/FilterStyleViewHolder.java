/*
 * Holds the image, name label and circular progress indicator views of one filter-style row,
 * looked up once from the item view so that binding code does not need to search the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FilterRoundImageView;

public final class FilterStyleViewHolder extends RecyclerView.ViewHolder {
    public final FilterRoundImageView filterImage;
    public final CircularProgressIndicator progressBar;
    public final TextView filterName;

    public FilterStyleViewHolder(View itemView) {
        super(itemView);
        this.filterImage = itemView.findViewById(R.id.iv_filter_pic);
        this.filterName = itemView.findViewById(R.id.tv_filter_name);
        this.progressBar = itemView.findViewById(R.id.circleProgressBar);
    }
}
