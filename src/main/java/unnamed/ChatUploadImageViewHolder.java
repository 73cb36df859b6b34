/*
 * Caches the two views of one upload-preview row, the picture and its cancel control. Both are
 * found once at construction, so binding needs no repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class ChatUploadImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView firstPageImage;
    public final View cancelUploadImage;

    public ChatUploadImageViewHolder(View itemView) {
        super(itemView);
        firstPageImage = itemView.findViewById(R.id.iv_firstPage_pic);
        cancelUploadImage = itemView.findViewById(R.id.cancel_upload_image);
    }
}
