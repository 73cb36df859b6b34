/*
 * Binds favorite photos into a RecyclerView, inflating each row from item_camera_fav into a
 * FilterViewHolder. Each bind loads photo.path with Glide and sizes the item from the real screen
 * height. It shows a last-use marker when the stored last_use value equals the position, and gives
 * the row at selectedIndex a blue border. Clicks go to an ActionClickListener with mode 1. photos
 * and context are read on every bind and count, so both must be set before the adapter is
 * attached.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;

// 收藏照片
public final class MyPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<MyPagePhoto> photos;
    public Context context;

    public int selectedIndex;
    // 最近一次创建的条目视图
    public View inflatedView;
    @Override
    public int getItemCount() { return photos.size(); }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder photoHolder =  (FilterViewHolder) holder;
        MyPagePhoto photo = photos.get(position);

        // 标记上次使用的条目
        SharedPreferences prefs = new PrefsHelper(context).loadPrefs();
        if (prefs != null) {
            // last_use is compared with the position itself, so the marker follows an index, not a
            // photo, and the default -1 marks no row; when prefs is null the marker keeps whatever
            // visibility the recycled view had.
            long lastUse = prefs.getLong("last_use", -1);
            if (lastUse == position) {
                photoHolder.lastUse.setVisibility(View.VISIBLE);
            } else {
                photoHolder.lastUse.setVisibility(View.GONE);
            }
        }

        Glide
                .with(context)
                .load(photo.path)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.loading_png).into(photoHolder.filterImage);


        // 条目尺寸按屏幕高度计算
        int height = (int) (AppUtils.getRealHeight(context) * 0.135);
        // For a real height of 2000, height is 270; 270 / 7 is integer division giving 38, and 38
        // * 5.2 = 197.6, so width is 197.
        int width = (int) (height / 7 * 5.2);
        photoHolder.itemView.getLayoutParams().height = height;
        photoHolder.itemView.getLayoutParams().width = width;

        // A new listener is attached on every bind and captures this photo and holder, so a
        // recycled view clicks through to the photo it currently shows.
        photoHolder.itemView.setOnClickListener(new ActionClickListener(this, photo, photoHolder, 1));

        // 选中条目显示蓝色边框
        if (position == selectedIndex) {
            photoHolder.filterImage.setBorderWidth(5);
            photoHolder.filterImage.setBorderColor(Color.BLUE);
        } else {
            // The border is cleared explicitly because a recycled holder may still carry it from
            // the row that was selected before.
            photoHolder.filterImage.setBorderWidth(0);
            photoHolder.filterImage.setBorderColor(Color.TRANSPARENT);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_fav, parent, false);
        inflatedView = view;
        return new FilterViewHolder(view);
    }

}
