/*
 * Adapter for the profile works grid. Position 0 is an upload tile, and every later position shows
 * a MyWorksPhoto thumbnail. The works list is shared with the caller, and getItemCount counts the
 * upload slot as well. The upload tile's button goes to MultiActionClickListener action 6, and
 * each thumbnail's click goes to ImageClickListener with that item's createTime and path.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.List;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;

public final class ProfileWorksAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ActivityResultLauncher launcher;
    public final List works;
    public final PrefsHelper prefHelper;
    public ProfileFragment fragmentRef;

    public ProfileWorksAdapter(Context context, List works, ActivityResultLauncher launcher) {
        this.context = context;
        this.works = works;
        this.launcher = launcher;
        this.prefHelper = new PrefsHelper(context);
        // Reading the static field makes RemoteApi's class initialisation run. The local itself is
        // never used.
        Object jsonType = RemoteApi.JSON_TYPE;
    }

    /**
     * Rebuilds the shared list in place with a blank placeholder at index 0. For example, three
     * works give four items, with the works at positions 1 to 3.
     */
    public final void replaceWorks(List newWorks) {
        this.works.clear();
        // the first slot is the upload button
        this.works.add(new MyWorksPhoto());
        this.works.addAll(newWorks);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 is the upload type, so the placeholder must stay at index 0 or a real
        // work would be shown as the upload tile.
        return position == 0 ? 0 : 1;
    }

    @Override
    public final int getItemCount() {
        return this.works.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UploadViewHolder2) {
            ((UploadViewHolder2) holder).uploadButton.setOnClickListener(new MultiActionClickListener(this, 6));
        } else if (holder instanceof WorksViewHolder && position != 0) {
            WorksViewHolder viewHolder = (WorksViewHolder) holder;
            // Binds nothing for a position past the end of the list.
            if (position < this.works.size()) {
                String imageUrl = ((MyWorksPhoto) this.works.get(position)).path;
                long createTime = ((MyWorksPhoto) this.works.get(position)).createTime;
                Glide.with(this.context)
                        .load(imageUrl)
                        .placeholder(R.drawable.loading_png)
                        .error(R.drawable.loading_png)
                        .downsample(DownsampleStrategy.CENTER_INSIDE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(viewHolder.worksImage);
                viewHolder.worksImage
                        .setOnClickListener(
                                new ImageClickListener(this, createTime, imageUrl, 1));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams params;
        Context context = this.context;
        View layoutView;
        if (viewType == 0) {
            layoutView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_grid_my_page_uploadworks, parent, false);
            params = (RecyclerView.LayoutParams) layoutView.getLayoutParams();
            // Both tile types are 19.7% of the real screen height, rounded to the nearest pixel.
            // For example, 2400 gives 472.8, plus 0.5 is 473.3, and the cast makes 473.
            params.height = (int) (AppUtils.getRealHeight(layoutView.getContext()) * 0.197 + 0.5);
            return new UploadViewHolder2(layoutView);
        } else {
            layoutView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_grid_my_page_works, parent, false);
            params = (RecyclerView.LayoutParams) layoutView.getLayoutParams();
            params.height = (int) (AppUtils.getRealHeight(layoutView.getContext()) * 0.197 + 0.5);
            return new WorksViewHolder(layoutView);
        }
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so an item's id changes whenever the list shifts.
        return position;
    }
}
