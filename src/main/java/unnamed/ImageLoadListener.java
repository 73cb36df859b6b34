/*
 * Counts completed Glide loads in a shared one-element array. When the count reaches the size of
 * the adapter's list, it resets the count to zero and clears the list. Mode 0 uses
 * FirstPagePhotoAdapter's `items`, mode 1 RobotChatAdapter's `cachedPhotos`, and any other mode
 * FirstPageAdapter's `recycledHolders`. Failures return false and are not counted.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public final class ImageLoadListener implements RequestListener {
    public final int mode;
    public final RecyclerView.Adapter adapter;
    /**
     * Listeners built with the same array share one running total.
     */
    public final int[] counter;

    /**
     * url is not kept. counts needs at least one element, and an array lets several listeners
     * share one count.
     */
    public ImageLoadListener(RecyclerView.Adapter adapter, String url, int[] counts, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.counter = counts;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        switch (this.mode) {
            case 0:
            case 1:
            default:
                return false;
        }
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        int[] counts = this.counter;
        switch (this.mode) {
            case 0:
                // For example, with 3 items, the third success makes the count 3. That equals the
                // size, so the count returns to 0 and the list is emptied.
                int loadedItems = counts[0] + 1;
                counts[0] = loadedItems;
                ArrayList items = ((FirstPagePhotoAdapter) this.adapter).items;
                items.size();
                if (loadedItems == items.size()) {
                    counts[0] = 0;
                    items.clear();
                }
                return true;
            case 1:
                ArrayList cachedPhotos = ((RobotChatAdapter) this.adapter).cachedPhotos;
                counts[0] = counts[0] + 1;
                cachedPhotos.size();
                if (counts[0] == cachedPhotos.size()) {
                    counts[0] = 0;
                    cachedPhotos.clear();
                }
                return true;
            default:
                int loadedHolders = counts[0] + 1;
                counts[0] = loadedHolders;
                ArrayList recycledHolders = ((FirstPageAdapter) this.adapter).recycledHolders;
                recycledHolders.size();
                if (loadedHolders == recycledHolders.size()) {
                    counts[0] = 0;
                    recycledHolders.clear();
                }
                return true;
        }
    }
}
