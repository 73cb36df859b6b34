/*
 * Holds a list row's view and its btn_upload ConstraintLayout, looked up once when the holder is
 * created so binding can use it directly.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class UploadViewHolder2 extends RecyclerView.ViewHolder {
    public final ConstraintLayout uploadButton;

    public UploadViewHolder2(@NonNull View itemView) {
        super(itemView);

        uploadButton = itemView.findViewById(R.id.btn_upload);
    }
}
