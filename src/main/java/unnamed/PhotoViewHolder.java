/*
 * View holder that keeps a grid item's image view and its favourite-cancel checkbox, found once by
 * id when the holder is built.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {

    public final CheckBox favCheckBox;
    public final ImageView image;

    public PhotoViewHolder(View view) {
        super(view);
        this.image = view.findViewById(R.id.iv_firstPage_pic);
        this.favCheckBox = view.findViewById(R.id.cb_templatePage_cancel_fav);
    }
}
