package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class FirstPageViewHolder2 extends RecyclerView.ViewHolder {
    public final ImageView firstPageImage;

    public FirstPageViewHolder2(View view) {
        super(view);
        firstPageImage = view.findViewById(R.id.iv_firstPage_pic);
    }
}
