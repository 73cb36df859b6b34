/*
 * Adapter for the chat page that shows FirstPagePhoto thumbnails from photos. Each card is sized
 * to 40% of the display width and 22% of the real height. Images load through Glide bound to the
 * ChatPage, and each image gets a ClickHandler in mode 4.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;

public final class RobotChatAdapter extends RecyclerView.Adapter {

    public List photos;
    public ArrayList cachedPhotos;
    /**
     * Also used as the inflater context, so it must be set before the first view is created.
     */
    public ChatPage chatPage;

    @Override
    public final int getItemCount() {
        return this.photos.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        PageViewHolder photoHolder = (PageViewHolder) holder;
        FirstPagePhoto photo = (FirstPagePhoto) this.photos.get(position);
        ChatPage activity = this.chatPage;
        // Loads are skipped once the page is finishing, but the click listener is still attached.
        if (activity != null && !activity.isFinishing()) {
            // Requests time out after 10 seconds and use the loading drawable for both placeholder
            // and error.
            Glide.with((Activity) activity).load(photo.url).timeout(10000).apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE)).placeholder(R.drawable.loading_png).error(R.drawable.loading_png).into(photoHolder.pageImage);
        }
        if (photo.tags != null) {
            photo.tags.toString();
        }
        photoHolder.pageImage.setOnClickListener(new ClickHandler(this, photo, 4));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {

        View view = LayoutInflater.from(this.chatPage).inflate(R.layout.item_grid_robot_chat_page, group, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // On a 1080 px wide screen this is 432 + 0.5, which the cast makes 432.
        params.width = (int) ((AppUtils.getDisplayWidth(view.getContext()) * 0.4) + 0.5);
        params.height = (int) ((AppUtils.getRealHeight(view.getContext()) * 0.22) + 0.5);
        return new PageViewHolder(view);
    }


}
