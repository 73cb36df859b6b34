/*
 * Grid adapter for a list of image path strings. onBindViewHolder loads remote or unrecognised
 * paths straight into the cell. Local file paths are first handed to MediaScannerConnection, whose
 * completion goes through a MediaScanListener to a DownloadCallback that holds this adapter, the
 * holder and the path. Each cell's size comes from the real screen size when its holder is
 * created.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import site.zallavo.smartcamera.R;

/**
 * 聊天页面模块 - 图片网格适配器
 * * 功能：
 * 1. 图片网格画廊展示
 * 2. 本地图片和网络图片加载
 */
public final class ImageGridAdapter extends RecyclerView.Adapter {
    public Bitmap placeholderBitmap = null;
    public final Context context;
    public final List items;

    // ======================== 静态工具方法 ========================

    /**
     * 使用Glide加载图片到ImageView
     */
    public static void loadImage(ImageView imageView, String imagePath) {
        // The decode size is 88% of the view's current width and 72% of its height; for example, a
        // 200 by 150 view gives 176 by 108. centerCrop then fills that box.
        Glide.with(imageView.getContext())
            .load(imagePath)
            .centerCrop()
            .override((int) (imageView.getWidth() * 0.88d), (int) (imageView.getHeight() * 0.72d))
            .into(imageView);
    }

    // ======================== 适配器抽象方法实现 ========================

    // 返回数据项总数
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    // 绑定数据到视图持有者
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         ImageGridViewHolder viewHolder = (ImageGridViewHolder) holder;

        String imagePath = (String) this.items.get(position);

        // 判断是否为网络图片或非本地路径
        if (imagePath == null ||
            imagePath.startsWith("http://") ||
            imagePath.startsWith("https://") ||
            (!imagePath.startsWith("/") &&
             !imagePath.startsWith("file://") &&
             !imagePath.startsWith(Environment.getExternalStorageDirectory().getPath()))) {

            // 直接加载图片
            loadImage(viewHolder.thumbnail, imagePath);
            // Directly loaded cells get a MessageClickListener carrying the path and code 0.
            viewHolder.thumbnail.setOnClickListener(new MessageClickListener(imagePath, 0));
        } else {
            // 本地文件先扫描入媒体库，再在回调中处理
            String[] paths = {imagePath};
            MediaScannerConnection.scanFile(this.context, paths, null, new MediaScanListener(
                new DownloadCallback(this, viewHolder, imagePath)));
        }
    }

    // 创建视图持有者
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载列表项布局并创建视图持有者
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_grid_user_chat_page, parent, false);

        // 设置列表项的尺寸参数
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Width is 21% of the real width and height 13% of the real height, rounded. A 1080-wide
        // screen gives 0.21*1080+0.5 = 227.3, so 227 pixels.
        layoutParams.width = (int) (0.210d * AppUtils.getRealWidth(itemView.getContext())+0.5f);
        layoutParams.height = (int) (0.130d * AppUtils.getRealHeight(itemView.getContext())+0.5f);

        return new ImageGridViewHolder(itemView);
    }

    /**
     * The list reference is stored as given, so later outside changes show after a notify.
     */
    public ImageGridAdapter(Context context, List<String> photos) {
        this.context = context;
        this.items = photos;
    }
}
