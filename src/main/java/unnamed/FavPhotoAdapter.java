/*
 * Shows a grid of favorite photos for ManageFavPage, loading each image with Glide and tracking
 * selected photos in pending through a SelectionChangeListener on each checkbox.
 * onCreateViewHolder sizes each cell from the screen's real height and reads the login token from
 * preferences. cancelFav sends that token with the keys to be removed, so it relies on at least
 * one view holder having been created. Recycled views have their Glide request cleared.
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
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.ManageFavPage;

public final class FavPhotoAdapter extends RecyclerView.Adapter {

    public ManageFavPage page;

    /**
     * Compared by MyPagePhoto equality against copies whose path drops its first 30 characters, so
     * entries must be stored in that same trimmed form to show as checked.
     */
    public ArrayList pending;

    /**
     * Null until onCreateViewHolder finds preferences; cancelFav passes whatever value it holds at
     * the time.
     */
    public String token;

    public ArrayList photos;

    public RemoteApi store;

    public FavPhotoAdapter(ArrayList photos, ManageFavPage page) {
        this.photos = photos;
        this.page = page;
        this.pending = new ArrayList();
    }

    /**
     * Cancels the favorites with these "templateId_imageId" keys. next runs after the request,
     * through CollectionDeleteTask, whichever way it ends.
     */
    public final void cancelFav(ArrayList<String> keys, WorkRunnable next) {
        RemoteApi.cancelFavoritesByKeys(keys, this.token, new ChatTaskHandler(this, next, 8));
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.photos;
        if (arrayList.size() != 0) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        MyPagePhoto photo = (MyPagePhoto) this.photos.get(position);
        String path = photo.path;
        // The same drawable serves as placeholder and error image; ALL caches both the original
        // and the transformed image on disk.
        Glide.with((Context) this.page)
                .load(path)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.loading_png)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(holder.image);
        holder.image.setOnClickListener(new MultiActionClickListener(holder, 5));
        // Detaching the listener first keeps the setChecked below, which restores this row's state
        // on a recycled holder, from firing a selection change for this photo.
        holder.favCheckBox.setOnCheckedChangeListener(null);
        // Paths of 30 characters or fewer are never checked. A 35-character path is looked up by
        // its last 5 characters, in a copy carrying the same two time values.
        holder.favCheckBox.setChecked(path.length() > 30 && this.pending.contains(new MyPagePhoto(photo.createTime, photo.updateTime, path.substring(30))));
        holder.favCheckBox.setOnCheckedChangeListener(new SelectionChangeListener(this, photo, 0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ManageFavPage page = this.page;
        View view = LayoutInflater.from(page).inflate(R.layout.item_grid_my_page_fav_manage, viewGroup, false);
        SharedPreferences preferences = new PrefsHelper(page).loadPrefs();
        double realHeight = AppUtils.getRealHeight(view.getContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ((RecyclerView.LayoutParams) layoutParams).height = (int) (realHeight * 0.197 + 0.5);
        if (preferences != null) {
            // The token is re-read each time a holder is created, so a changed stored token
            // reaches later cancelFav calls.
            this.token = preferences.getString("token", null);
        }
        return new PhotoViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        super.onViewRecycled(holder);
        // Clearing the image cancels any load still in flight, so a late result cannot land on a
        // view that now shows another photo.
        Glide.with((Context) this.page).clear(holder.image);
    }
}
