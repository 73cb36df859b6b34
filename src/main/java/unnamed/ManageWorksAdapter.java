/*
 * Binds a grid of the user's works for the manage page, loads each image with Glide and tracks
 * checked items for batch deletion. Although it extends PagingDataAdapter, the item count and
 * binding come from the photos list given to the constructor. Checkboxes report through
 * SelectionChangeListener mode 1, which fills selectedPhotos with createTime strings. doDeletions
 * converts those strings back to Long ids and sends them with the token read in
 * onCreateViewHolder.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.pages.ManageMyWorkPage;

/**
 * 管理我的作品页面的图片网格适配器
 */
public final class ManageWorksAdapter extends PagingDataAdapter<MyWorksPhoto, TemplatePageViewHolder> {
    /**
     * Filled only in onCreateViewHolder, so it stays null until at least one view holder has been
     * created with saved login preferences.
     */
    public String token;




    public static final ManageWorksDiffCallback ITEM_CALLBACK = new ManageWorksDiffCallback();                      // 差量更新规则，让列表刷新更高效

    public ManageMyWorkPage activity;           // Context

    public ArrayList<MyWorksPhoto> photos;

    public RemoteApi  workApi;

    /**
     * Holds createTime values as strings, though its type says MyWorksPhoto; onBindViewHolder and
     * doDeletions both depend on that.
     */
    public ArrayList<MyWorksPhoto> selectedPhotos;


    /**
     * 单列表构造
     */
    public ManageWorksAdapter(@NonNull DiffUtil.ItemCallback<MyWorksPhoto> diffCallback) {
        // Only the diff callback is set; photos, activity and selectedPhotos stay unassigned with
        // this constructor.
        super(diffCallback);

    }

    /**
     * 带数据和页面的构造
     */
    public ManageWorksAdapter(ArrayList<MyWorksPhoto> photos, ManageMyWorkPage activity, @NonNull DiffUtil.ItemCallback diffCallback) {
        super(diffCallback);
        this.photos = photos;
        this.activity = activity;
        this.selectedPhotos = new ArrayList<>();
    }

    /**
     * Deletes the selected works on the server by imageId (kept in createTime). next runs after
     * the request, through BatchDeleteRunnable, whichever way it ends.
     */
    public final void doDeletions(MiscActionRunnable next) {
        ArrayList<Long> imageIds = new ArrayList<>();
        // SelectionChangeListener(1) stores each selected imageId (createTime) as a string
        for (Object key : (ArrayList) selectedPhotos) {
            // A key that is not a decimal number throws NumberFormatException before any request
            // is sent.
            imageIds.add(Long.valueOf(key.toString()));
        }
        RemoteApi.deleteTemplateImages(imageIds, this.token, new ChatTaskHandler(this, next, 9));
    }





    @NonNull
    @Override
    public TemplatePageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ManageMyWorkPage page = activity;

        //inflate() 方法功能：根据布局文件（XML）动态创建View对象
        View view = LayoutInflater.from(page)
                                  .inflate(R.layout.item_grid_my_page_fav_manage,
                                               parent, false);


        SharedPreferences preferences = new PrefsHelper(page).loadPrefs();

        // Example: a real height of 2400 px gives 2400 * 0.197 + 0.5 = 473.3, and the cast
        // truncates it to 473 px, so the + 0.5 rounds to the nearest pixel. The LayoutParams cast
        // below holds because inflating with a parent and attachToRoot false gives params
        // generated by the RecyclerView.
        int realHeight = AppUtils.getRealHeight(view.getContext());





        //获取item视图的布局参数
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        //按屏幕真实高度的比例设置item高度，适配不同设备
        lp.height = (int) (realHeight * 0.197  + 0.5  );

        // Without saved preferences, token keeps its earlier value, which may still be null.
        if (preferences != null) {  // 先判断登录信息是否存在，避免空指针
            token = preferences.getString("token", null);


        }
        return new TemplatePageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplatePageViewHolder holder, int position) {

        // 获取当前的photo实体数据
        MyWorksPhoto  photo = photos.get(position);

        String url = photo.path;

        Glide.with((Context) activity)
                .load(url)
                .placeholder(R.drawable.loading_png)//加载中的
                .error(R.drawable.loading_png)          //  加载失败用 错误图片
                .downsample(/*原图尺寸小于目标尺寸-->就需
                要避免放大*/DownsampleStrategy.CENTER_INSIDE)//解码时降分辨率 （核心优化!)是在解码阶
                // 段就控制图片的大小，而且保证加载进去的时图片的完整性

                .diskCacheStrategy(DiskCacheStrategy.ALL)         // 磁盘缓存原图和转换后的图
                .skipMemoryCache(false)                  // 使用内存缓存

                .into(holder.pic);

        holder.pic.setOnClickListener(new MultiActionClickListener(holder, 7));
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire the previous binding's listener for another photo. Example: createTime 42 is
        // looked up as the string "42".
        holder.cancelFavBox.setOnCheckedChangeListener(null);
        holder.cancelFavBox.setChecked(selectedPhotos.contains(photo.createTime + ""));
        holder.cancelFavBox.setOnCheckedChangeListener(new SelectionChangeListener(this, photo, 1));

    }


    @Override
    public int getItemCount() {
        // 数据长度不为0，则是大小，否则是0
        return photos.size() != 0 ? photos.size() : 0;
    }


    @Override
    public void onViewRecycled(@NonNull TemplatePageViewHolder holder) {
        // Clearing the request on recycle cancels any load still in flight, so a late image cannot
        // land in a row that has been rebound to another photo.
        super.onViewRecycled(holder);



        // Glide释放已回收item的图片请求和占用的内存
        //.clear()方法：移除 ImageView 绑定的 Glide 请求
        Glide.with((Context) activity).clear(holder.pic);
    }

}
