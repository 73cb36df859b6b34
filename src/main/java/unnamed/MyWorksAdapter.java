/*
 * Grid adapter for the user's works: position 0 is an upload tile and the other positions are
 * thumbnails loaded with Glide. addItems prepends a blank MyWorksPhoto so list indices match
 * adapter positions. The view type picks which holder is built, and binding branches on the holder
 * class. Both tile kinds are sized as a share of the real screen height.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;

public final class MyWorksAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList works;
    public PrefsHelper prefsHelper;
    public ActivityResultLauncher launcher;

    public MyWorksAdapter(Context context, ArrayList works, ActivityResultLauncher launcher) {
        this.context = context;
        this.works = works;
        this.launcher = launcher;
        this.prefsHelper = new PrefsHelper(context);
    }

    public final void setItems(ArrayList works) {
        // Replaces the list without notifying the adapter. Whatever sits at index 0 is still drawn
        // as the upload tile.
        this.works = works;
    }

    /**
     * Shows the upload tile at position 0 followed by the given works. Callers notify the range
     * from position 1.
     */
    public final void addItems(ArrayList works) {
        ArrayList items = new ArrayList();
        items.add(new MyWorksPhoto());
        items.addAll(works);
        this.works = items;
    }

    @Override
    public final int getItemCount() {
        return this.works.size();
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so an item keeps its id only while its position stays
        // the same.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // View type 0 is used only for position 0. onCreateViewHolder receives this type in its
        // viewType parameter.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ArrayList works = this.works;
        if (holder instanceof UploadViewHolder) {
            UploadViewHolder viewHolder = (UploadViewHolder) holder;
            // A new listener in mode 3 is attached on every bind.
            viewHolder.uploadButton.setOnClickListener(new MultiActionClickListener(this, 3));
        } else if (holder instanceof WorkThumbnailViewHolder) {
            WorkThumbnailViewHolder viewHolder2 = (WorkThumbnailViewHolder) holder;
            // Guards against position 0 and indexes past the list end; in those cases the holder
            // is left as it was.
            if (position != 0 && position < works.size()) {
                String path = ((MyWorksPhoto) works.get(position)).path;
                long createTime = ((MyWorksPhoto) works.get(position)).createTime;
                // The loading drawable serves as both placeholder and error image. Images are
                // downsampled to fit inside the view and cached on disk and in memory.
                RequestBuilder request = Glide.with(this.context).load(path).placeholder(R.drawable.loading_png).error(R.drawable.loading_png).downsample(DownsampleStrategy.CENTER_INSIDE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
                ImageView thumbnail = viewHolder2.thumbnail;
                request.into(thumbnail);
                // The listener gets this work's createTime and path, in mode 0.
                thumbnail.setOnClickListener(new ImageClickListener(this, createTime, path, 0));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        Context context = this.context;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_grid_my_page_uploadworks, group, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Height is 19.7% of the real screen height, rounded: 2400 px gives 472.8 + 0.5 =
            // 473.3, which the cast makes 473.
            params.height = (int) ((AppUtils.getRealHeight(view.getContext()) * 0.197) + 0.5);
            return new UploadViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_my_page_works, group, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.height = (int) ((AppUtils.getRealHeight(view.getContext()) * 0.197) + 0.5);
        return new WorkThumbnailViewHolder(view);
    }
}
