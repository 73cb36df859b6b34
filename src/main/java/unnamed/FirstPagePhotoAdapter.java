/*
 * Fills a grid of first-page template photos. onCreateViewHolder inflates each cell and sizes it
 * from the real screen dimensions. onBindViewHolder loads the picture with Glide and sets the text
 * fields. The list is kept by the reference passed in, so getItemCount follows any change the
 * caller makes to it. Taps on a picture go to a ClickHandler built with that photo.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public final class FirstPagePhotoAdapter extends RecyclerView.Adapter {
    public final List photos;
    public final Context context;
    public final PrefsHelper prefHelper;
    public final ArrayList items = new ArrayList();

    public FirstPagePhotoAdapter(Context context, ArrayList photos) {
        this.context = context;
        this.photos = photos;
        this.prefHelper = new PrefsHelper(context);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FirstPageViewHolder holder = (FirstPageViewHolder) viewHolder;
        FirstPagePhoto photo = (FirstPagePhoto) this.photos.get(position);
        String username = "官方模板(测试)";
        Context context = this.context;
        // No load starts when the context is null or is a finishing activity. The text fields
        // below are still set in that case.
        if (context != null && (!(context instanceof FragmentActivity) || !((FragmentActivity) context).isFinishing())) {
            // Decodes downsampled to fit inside the view and as RGB_565, showing a tenth-size
            // thumbnail first. The loading drawable serves as both placeholder and error image,
            // and the request times out after 10000 ms.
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
                    .into(holder.picture);
        }
        holder.placeName.setText(username);
        // The count label shows the photo's width field with a leading space.
        holder.favNum.setText(" " + photo.width);
        holder.title.setText(photo.title);
        if (photo.tags != null) {
            photo.tags.toString();
        }
        context.getSystemService("window");
        holder.picture.setOnClickListener(new ClickHandler(this, photo, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_grid_first_page, parent, false);
        TextView nameText = itemView.findViewById(R.id.tv_firstPage_placeName);
        SharedPreferences prefs = this.prefHelper.loadPrefs();
        if (prefs != null) {
            String token = prefs.getString("token", null);
        }

        DisplayMetrics outMetrics = new DisplayMetrics();

        int maxWidth;
        // Caps the place-name text at half the screen width, e.g. 540 px on a 1080 px wide
        // display.
        maxWidth = (int) (this.context.getResources().getDisplayMetrics().widthPixels * 0.5);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The cell is 30% of the real screen height and 42% of the real width, each rounded by
        // adding 0.5 before truncating. A 2400 px tall screen gives 720 (720.5 truncated). A 1080
        // px wide screen gives 454, since 453.6 + 0.5 = 454.1.
        params.height = (int) (AppUtils.getRealHeight(itemView.getContext()) * 0.3 + 0.5);
        params.width = (int) (AppUtils.getRealWidth(itemView.getContext()) * 0.42 + 0.5);
        itemView.setLayoutParams(params);
        nameText.setMaxWidth(maxWidth);
        return new FirstPageViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return this.photos.size();
    }
}
