package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;

/**
 * Grid adapter for the search results. photos must hold FirstPagePhoto items. A tap on a picture
 * opens the template page (ClickHandler action 5); its URLs are collected in recycledHolders, which
 * ImageLoadListener mode 2 clears once they are all preloaded. contentFragment is set by the host
 * fragment and may be null.
 */
public final class FirstPageAdapter extends RecyclerView.Adapter {
    public final List photos;
    public final Context context;
    public final PrefsHelper session;
    public final ArrayList recycledHolders = new ArrayList();
    public ProfileFragment contentFragment;

    public FirstPageAdapter(Context context, ArrayList photos) {
        this.context = context;
        this.photos = photos;
        this.session = new PrefsHelper(context);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        SearchTemplateViewHolder holder = (SearchTemplateViewHolder) viewHolder;
        FirstPagePhoto photo = (FirstPagePhoto) this.photos.get(position);
        Context context = this.context;
        // Glide is not started for a finishing activity; the click listener is still attached.
        if (context != null && (!(context instanceof FragmentActivity) || !((FragmentActivity) context).isFinishing())) {
            Glide.with(context)
                    .load(photo.url)
                    .timeout(10000)
                    .apply(
                            RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE)
                    )
                    .placeholder(R.drawable.loading_png)
                    .error(R.drawable.loading_png)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .thumbnail(0.1F)
                    .into(holder.picView);
        }
        holder.placeNameView.setText("官方模板(测试)");
        holder.favCountView.setText(" " + photo.width);
        holder.picView.setOnClickListener(new ClickHandler(this, photo, 5));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_grid_first_page, parent, false);
        // Same cell size as the first page: 42% of the real width and 30% of the real height.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.height = (int) (AppUtils.getRealHeight(itemView.getContext()) * 0.3 + 0.5);
        params.width = (int) (AppUtils.getRealWidth(itemView.getContext()) * 0.42 + 0.5);
        itemView.setLayoutParams(params);
        SearchTemplateViewHolder holder = new SearchTemplateViewHolder(itemView);
        holder.placeNameView.setMaxWidth((int) (this.context.getResources().getDisplayMetrics().widthPixels * 0.5));
        return holder;
    }

    @Override
    public final int getItemCount() {
        return this.photos.size();
    }
}
