/*
 * Holds a history row and caches its title text and delete button, found in the item view once, so
 * the adapter can bind without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final ImageView deleteButton;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        this.titleText = itemView.findViewById(R.id.history_text);
        this.deleteButton = itemView.findViewById(R.id.delete_item_button);
    }
}
