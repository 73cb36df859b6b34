/*
 * Shows filter styles in a RecyclerView. Each cell has a Glide-loaded preview, a name, a circular
 * download-progress bar and a blue border when selected. Progress per filter id lives in
 * progressMap and the selection in selectedPosition, and both are read on every bind, so callers
 * update them and then notify with the "update_progress" or "update_border" payload. Each bind
 * also queues a WorkRunnable (mode 3) on a single-thread executor, so those tasks run one at a
 * time in bind order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.database.filter.AppDatabase;

public final class FilterStyleAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Maps filter id to the last download percentage (0–100); an id with no entry counts as 0.
     */
    public final HashMap progressMap;
    public List items;
    public final ChatTaskHandler filterCacheHelper;
    public final DownloadCallback filterDao;
    public final ExecutorService executor;
    /**
     * Adapter position of the bordered cell; -1 means no cell is selected. ItemSelectListener is
     * given this adapter at bind time.
     */
    public int selectedPosition;

    public FilterStyleAdapter(Context context, ArrayList dataList) {
        super();
        this.selectedPosition = -1;
        this.progressMap = new HashMap();
        this.executor = Executors.newSingleThreadExecutor();
        this.context = context;
        this.items = dataList;
        ChatTaskHandler helper = new ChatTaskHandler(6);
        helper.payload = AppDatabase.getDatabase(context).filterDao();
        helper.target = context;
        this.filterCacheHelper = helper;
        this.filterDao = AppDatabase.getDatabase(context).filterDao();
    }


    public final void bindItem(FilterStyleViewHolder holder, int position) {
        FilterInfo info = (FilterInfo) this.items.get(position);
        CircularProgressIndicator progressBar = holder.progressBar;
        Glide.with(this.context)
                .load(info.previewUrl)
                .placeholder(R.drawable.loading_png)
                .error(R.drawable.ic_launcher_background)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .into(holder.filterImage);

        holder.filterName.setText(info.filterName);

        String filterId = info.filterId;

        Integer progress = (Integer) this.progressMap.get(filterId);
        // A missing or null entry becomes 0, which hides the bar below.
        int currentProgress = progress != null ? progress : 0;

        // The bar shows only while a download is in flight (1–99). Both 0 and 100 hide it and
        // reset it to 0, so a recycled holder does not keep another filter's progress.
        if (currentProgress > 0 && currentProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressCompat(currentProgress, false);
        } else {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgressCompat(0, false);
        }
        // A new WorkRunnable is queued on every full bind, including the full binds that follow
        // border payloads.
        this.executor.execute(new WorkRunnable(this, info, holder, 3));

        // Cell height is 14.5% of the real screen height, and the width keeps a 5:7 ratio through
        // integer division. On a 2000 px screen: height 290, 290 / 7 = 41, width 41 * 5 = 205.
        int itemHeight = (int) (AppUtils.getRealHeight(this.context) * 0.145);
        int itemWidth = itemHeight / 7 * 5;


        holder.itemView.getLayoutParams().height = itemHeight;
        holder.itemView.getLayoutParams().width = itemWidth;
        holder.itemView.setOnClickListener(new ItemSelectListener(position, info, holder, this));
        if (position == this.selectedPosition) {
            holder.filterImage.setBorderWidth(5);
            holder.filterImage.setBorderColor(Color.BLUE);
        } else {
            holder.filterImage.setBorderWidth(0);
            holder.filterImage.setBorderColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((FilterStyleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_filter_style, parent, false);
        return new FilterStyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        FilterStyleViewHolder viewHolder = (FilterStyleViewHolder) holder;
        if (!payloads.isEmpty()) {
            Iterator iterator = payloads.iterator();

            while (iterator.hasNext()) {
                Object payload = iterator.next();
                if (payload instanceof String) {
                    String payloadText = (String) payload;
                    // This payload refreshes only the bar, with animation, then returns without a
                    // full bind and ignores any later payloads in the list.
                    if ("update_progress".equals(payloadText)) {
                        CircularProgressIndicator progressBar = viewHolder.progressBar;
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        String filterId = ((FilterInfo) this.items.get(position)).filterId;
                        Integer savedProgress = (Integer) this.progressMap.get(filterId);
                        progressBar.setProgressCompat(savedProgress != null ? savedProgress : 0, true);
                        // Reaching 100 while the bar is visible schedules a VisibilityRunnable
                        // (mode 0) for this holder 600 ms later instead of hiding the bar at once.
                        if (progressBar.getProgress() == 100 && progressBar.getVisibility() == View.VISIBLE) {
                            new Handler().postDelayed(new VisibilityRunnable(viewHolder, 0), 600L);
                        }
                        return;
                    }

                    // Sets the border from selectedPosition and moves to the next payload; once
                    // the loop ends, the method still falls through to bindItem.
                    if ("update_border".equals(payloadText)) {
                        if (position == this.selectedPosition) {

                            viewHolder.filterImage.setBorderWidth(5);
                            viewHolder.filterImage.setBorderColor(Color.BLUE);

                            continue;
                        }

                        viewHolder.filterImage.setBorderWidth(0);
                        viewHolder.filterImage.setBorderColor(Color.TRANSPARENT);
                        continue;
                    }
                }
            }
        }
        // Reached with an empty payload list, with unrecognized payloads, or after border
        // payloads; it performs the full bind.
        this.bindItem(viewHolder, position);
    }


}
