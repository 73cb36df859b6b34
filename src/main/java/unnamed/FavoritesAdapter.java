/*
 * Shows favorite photos as a horizontal strip of sized, bordered thumbnails loaded with Glide.
 * selectedPosition decides which thumbnail gets the blue border. When needsScroll is set, the next
 * bind moves the selection to the bound item and posts a DispatchRunnable with the previous
 * selection. Item clicks are handled by ActionClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FilterRoundImageView;
import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class FavoritesAdapter extends RecyclerView.Adapter {
    public int selectedPosition;
    public ArrayList photos;
    public RecyclerView recyclerView;
    public boolean needsScroll;
    public View inflatedView;
    public Context context;

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FavoriteThumbViewHolder filterHolder = (FavoriteThumbViewHolder) holder;
        MyPagePhoto photo = (MyPagePhoto) photos.get(position);

        context.getApplicationContext();
        Glide.with(context)
                .load(photo.path)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.loading_png)
                .into(filterHolder.filterImage);

        //修改item width和height
        double realHeight = AppUtils.getRealHeight(context);
        // Thumbnails are sized from the screen height. For a real height of 2400, itemHeight =
        // 324. itemHeight / 7 is integer division, giving 46, and 46 * 5.2 = 239.2 truncates to a
        // width of 239.
        int itemHeight = (int) (realHeight * 0.135);
        int itemWidth = (int) (itemHeight / 7 * 5.2);
        filterHolder.itemView.getLayoutParams().height = itemHeight;
        filterHolder.itemView.getLayoutParams().width = itemWidth;

        // A new listener is attached on every bind, so it always holds this holder and the photo
        // now bound to it.
        filterHolder.itemView.setOnClickListener(new ActionClickListener(this, filterHolder, photo, 3));

        // 设置选中状态
        FilterRoundImageView filterImage = filterHolder.filterImage;
        // Only the selected position gets a 5-pixel blue border. Every other position is reset to
        // no border, because recycled holders keep the border of whatever they showed before.
        if (position == selectedPosition) {
            filterImage.setBorderWidth(5);
            filterImage.setBorderColor(Color.BLUE);
        } else {
            filterImage.setBorderWidth(0);
            filterImage.setBorderColor(Color.TRANSPARENT);
        }

        // This is a one-shot step: the flag is cleared right away, so only the first bind after it
        // is set moves the selection. The old index is saved before it is overwritten so the
        // posted runnable gets both positions.
        if (needsScroll) {
            int oldSelected = selectedPosition;//备份旧选定位置
            selectedPosition = filterHolder.getAdapterPosition();//将新选定位置替换成当前位置
            recyclerView.post(new DispatchRunnable(this, oldSelected, 0, photo));
            needsScroll = false;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_camera_fav, parent, false);
        // inflatedView only holds the most recently inflated item view.
        inflatedView = view;
        return new FavoriteThumbViewHolder(view);
    }

}
