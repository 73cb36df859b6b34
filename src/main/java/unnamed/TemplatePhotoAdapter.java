/*
 * Binds template photos into a grid, loading each image with Glide. For a signed-in user it starts
 * a background lookup keyed by the photo's create and update times and shows selection controls
 * when managing is on. Each row's check box is set from the photo's selection and the loadedPhotos
 * list. Row size comes from the real screen size.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.TemplatePage;

public final class TemplatePhotoAdapter extends RecyclerView.Adapter {
    public ArrayList photos;
    public String templateKey;
    public TemplatePage page;
    public boolean managing;
    public ArrayList loadedPhotos;
    public ArrayList selectedPhotos;
    public boolean editable;

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TemplateViewHolder holder = (TemplateViewHolder) viewHolder;

        TemplatePagePhoto pagePhoto = (TemplatePagePhoto) this.photos.get(position);
        // Example: createTime 100 and updateTime 200 give the key 100_200.
        String key = pagePhoto.createTime + "_" + pagePhoto.updateTime;
        // Non-null preferences count as signed in. Otherwise the lookup and the control visibility
        // are skipped, and the holder keeps whatever visibility it had.
        if (new PrefsHelper(this.page).loadPrefs() != null) {
            ApiCallback apiCallback = new ApiCallback(this, pagePhoto);
            TemplatePage page = this.page;
            ChatTaskHandler client = page.userHelper;
            if (client != null) {
                // Every bind creates a new single-thread executor for one task, shut down once the
                // task is queued, so its thread ends with the lookup.
                ExecutorService lookup = Executors.newSingleThreadExecutor();
                lookup.execute(new WorkRunnable(
                    client,
                    key,
                    new TemplatePhotoConsumer(apiCallback, 1),
                    2));
                lookup.shutdown();
            } else {
                // Without a client the photo is marked not selected before the controls below read
                // it.
                pagePhoto.isSelected = Boolean.FALSE;
            }

            if (this.managing) {
                View checkBox = holder.selectBox;
                View maskView = holder.container;
                checkBox.setVisibility(View.VISIBLE);
                // A selected photo shows the mask and its box is disabled; an unselected one hides
                // the mask and enables the box.
                if (pagePhoto.isSelected) {
                    maskView.setVisibility(View.VISIBLE);
                    holder.selectBox.setEnabled(false);
                } else {
                    maskView.setVisibility(View.GONE);
                    holder.selectBox.setEnabled(true);
                }
            } else {
                holder.container.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.GONE);
            }
        }

        CompoundButton checkBox = holder.selectBox;
        // The Glide override below rounds by adding 0.5 before truncation: width 1080 gives 1080 ×
        // 0.46 + 0.5 = 497.3, so 497 px; the one-tenth thumbnail shows while the full image loads.
        ImageView imageView = holder.coverImage;
        // A recycled holder still has the previous photo's listener, which must not see these checks.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(pagePhoto.isSelected);

        // load photos
        Glide.with(holder.itemView.getContext())
                .load(pagePhoto.path)
                .timeout(20000)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.loading_png)
                .override((int) (AppUtils.getRealWidth(holder.itemView.getContext()) * 0.46 + 0.5)
                        , (int) (AppUtils.getRealHeight(holder.itemView.getContext()) * 0.27 + 0.5))
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        imageView.setOnClickListener(new ActionClickListener(this, holder, pagePhoto, 4));
        // Also checks the box when a MyPagePhoto built from the same times and path is found in
        // loadedPhotos, so a match depends on how MyPagePhoto compares.
        checkBox.setChecked(pagePhoto.isSelected || this.loadedPhotos.contains(new MyPagePhoto(pagePhoto.createTime, pagePhoto.updateTime, pagePhoto.path)));
        // The change listener is attached last, so neither setChecked call above reaches it.
        checkBox.setOnCheckedChangeListener(new SelectionChangeListener(this, pagePhoto, 3));

    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the page as context and with the parent for layout params, without
        // attaching; the parent makes the params RecyclerView.LayoutParams, which the cast relies
        // on.
        View itemView = LayoutInflater.from(this.page).inflate(
                R.layout.item_grid_template_page,
                viewGroup,
                false);
        itemView.getWidth();
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Item width is 43% and height 27% of the real screen size, e.g. 1080 × 0.43 + 0.5 =
        // 464.9, so 464 px.
        lp.width = (int) (AppUtils.getRealWidth(itemView.getContext()) * 0.43 + 0.5);
        lp.height = (int) (AppUtils.getRealHeight(itemView.getContext()) * 0.27 + 0.5);
        TemplateViewHolder templateViewHolder = new TemplateViewHolder(itemView);

        final ImageView imageView = itemView.findViewById(R.id.imageView);
        templateViewHolder.coverImage = itemView.findViewById(R.id.iv_templatePage_pic);
        templateViewHolder.selectBox = itemView.findViewById(R.id.cb_templatePage_fav);
        templateViewHolder.container = itemView.findViewById(R.id.have_fav);
        return templateViewHolder;
    }

}
