/*
 * Holds one list row and looks up its expand button once, when the row view is created, so later
 * binds reuse the reference.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class ExpandViewHolder extends RecyclerView.ViewHolder {
    public final ImageView expandButton;

    public ExpandViewHolder(View itemView) {
        super(itemView);
        this.expandButton = itemView.findViewById(R.id.expand_button);
    }
}
