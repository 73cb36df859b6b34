/*
 * Holds one template-page list row, looking up its picture view and its checkbox once, when the
 * row is created.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class TemplatePageViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView pic;
    public final CheckBox cancelFavBox;

    public TemplatePageViewHolder(View view)
    {
        super(view);
        this.pic = view.findViewById(R.id.iv_firstPage_pic);
        this.cancelFavBox = view.findViewById(R.id.cb_templatePage_cancel_fav);
    }
}
