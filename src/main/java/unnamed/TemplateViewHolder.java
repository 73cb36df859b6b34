/*
 * Holds the views of one template grid row. The constructor assigns none of the fields, so whoever
 * creates the holder must set `coverImage`, `selectBox` and `container` before they are read, for
 * example the `selectBox` used by ActionClickListener's default branch.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class TemplateViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverImage;
    public CheckBox selectBox;
    public ConstraintLayout container;

    public TemplateViewHolder(View view) {
        super(view);
    }
}
