/*
 * A RecyclerView view holder that looks up the upload button once, when the item view is wrapped,
 * so binding can reuse it without another findViewById.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class UploadViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout uploadButton;

    public UploadViewHolder(View itemView) {
        super(itemView);
        uploadButton = itemView.findViewById(R.id.btn_upload);
    }
}
