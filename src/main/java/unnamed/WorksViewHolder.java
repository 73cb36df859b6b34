/*
 * Holds one works row and looks up its image view once at construction, so binding reuses it
 * without calling findViewById again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class WorksViewHolder extends RecyclerView.ViewHolder {
    public final ImageView worksImage;

    public WorksViewHolder(View view) {
        super(view);
        this.worksImage = view.findViewById(R.id.works);
    }
}
