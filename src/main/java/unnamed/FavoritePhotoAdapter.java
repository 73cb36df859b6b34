/*
 * RecyclerView adapter that shows the photos list as a grid of thumbnails sized from the screen.
 * onCreateViewHolder fixes each cell and the Glide override size at 30% of the real width and
 * 19.7% of the real height. onBindViewHolder loads the photo's path into the cell, and
 * onViewRecycled cancels that load. A click hands the bound photo to a ClickHandler with code 3.
 * The context and photos fields must be set before the first layout.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;

/**
 * 我的页面模块 - 收藏作品适配器
 *
 * 功能：
 * 1. 收藏作品列表展示
 * 2. 缩略图加载和显示
 * 3. 收藏作品点击交互
 */
public final class FavoritePhotoAdapter extends RecyclerView.Adapter {
    /**
     * Backing list read by getItemCount and onBindViewHolder; the adapter position indexes it
     * directly.
     */
    public ArrayList<MyPagePhoto> photos;
    public Context context;
    /**
     * Glide target size in pixels. It is recomputed in each onCreateViewHolder and used by every
     * later bind.
     */
    public int thumbWidth;
    public int thumbHeight;
    public SharedPreferences prefs;
    public View itemView;

    static {
        new PhotoDiffCallback();
    }

    // ======================== 适配器抽象方法实现 ========================

    // 返回数据项总数
    @Override
    public final int getItemCount() {
        return photos.size();
    }

    // 绑定数据到视图持有者
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteGridViewHolder viewHolder = (FavoriteGridViewHolder) holder;
        MyPagePhoto photo = photos.get(position);
        // The same path feeds both the cache-only lookup and the display request. The display
        // request caches the source data on disk and draws at thumbWidth by thumbHeight; if it
        // fails, Glide runs a second request with automatic disk caching.
        String imagePath = photo.path;

        // 尝试从缓存中获取缩略图文件
        FutureTarget<File> futureTarget = Glide.with(this.context)
            .asFile()
            .load(imagePath)
            .onlyRetrieveFromCache(true)
            .submit();
        try {
            // 同步获取缓存文件信息
            File cachedFile = futureTarget.get();
            if (cachedFile != null) cachedFile.exists();
        } catch (Exception ignored) {}

        // 配置Glide图片加载请求
        Glide.with(this.context)
            .load(imagePath)
            .placeholder(R.drawable.loading_png)
            .error(R.drawable.ic_launcher_background)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .override(this.thumbWidth, this.thumbHeight)
            .listener(new PhotoLoadListener(this, 1))
            .error(Glide.with(this.context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .into(viewHolder.firstPageImage);

        // 设置缩略图点击事件
        viewHolder.firstPageImage.setOnClickListener(new ClickHandler(this, photo, 3));
    }

    // 创建视图持有者
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_my_page_fav, parent, false);
        this.prefs = new PrefsHelper(this.context).loadPrefs();

        // 动态设置列表项的布局参数
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        // The +0.5 rounds to the nearest pixel. On a 2400-pixel-tall screen, 0.197*2400 = 472.8,
        // plus 0.5 gives 473.3, cast to 473. A 1080-pixel width gives 0.3*1080+0.5 = 324.5, cast
        // to 324.
        layoutParams.height = (int) (0.197d * AppUtils.getRealHeight(this.itemView.getContext())+0.5f);
        layoutParams.width = (int) (0.300d * AppUtils.getRealWidth(this.itemView.getContext())+0.5f);
        // Uses the same formulas as the cell size, so the decoded bitmap matches the cell.
        this.thumbHeight = (int) (0.197d * AppUtils.getRealHeight(this.itemView.getContext())+0.5f);
        this.thumbWidth = (int) (0.300d * AppUtils.getRealWidth(this.itemView.getContext())+0.5f);

        // 读取用户令牌（结果未使用）
        if (this.prefs != null) {
            prefs.getString("token", null);
        }

        return new FavoriteGridViewHolder(this.itemView);
    }

    // 视图持有者被回收时的清理逻辑
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the recycled holder's ImageView cancels its pending load, so a late result
        // cannot land in a cell now bound to another position.
        Glide.with(this.context).clear(((FavoriteGridViewHolder) holder).firstPageImage);
    }
}
