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
        FilterViewHolder holder2 =  (FilterViewHolder) holder;
        MyPagePhoto photo = photos.get(position);

        // 标记上次使用的条目
        SharedPreferences prefs = new PrefsHelper(context).loadPrefs();
        if (prefs != null) {
            long lastUse = prefs.getLong("last_use", -1);
            if (lastUse == position) {
                holder2.lastUse.setVisibility(View.VISIBLE);
            } else {
                holder2.lastUse.setVisibility(View.GONE);
            }
        }

        Glide
                .with(context)
                .load(photo.path)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.loading_png).into(holder2.filterImage);


        // 条目尺寸按屏幕高度计算
        int height = (int) (AppUtils.getRealHeight(context) * 0.135);
        int width = (int) (height / 7 * 5.2);
        holder2.itemView.getLayoutParams().height = height;
        holder2.itemView.getLayoutParams().width = width;

        holder2.itemView.setOnClickListener(new ActionClickListener(this, photo, holder2, 1));

        // 选中条目显示蓝色边框
        if (position == selectedIndex) {
            holder2.filterImage.setBorderWidth(5);
            holder2.filterImage.setBorderColor(Color.BLUE);
        } else {
            holder2.filterImage.setBorderWidth(0);
            holder2.filterImage.setBorderColor(Color.TRANSPARENT);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_fav, parent, false);
        inflatedView = view;
        return new FilterViewHolder(view);
    }

}
