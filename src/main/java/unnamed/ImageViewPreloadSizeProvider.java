package unnamed;

import android.view.View;

import com.bumptech.glide.ListPreloader;

/**
 * Supplies preload sizes from the holder's image view, so preloading matches what that view will
 * show.
 */
public final class ImageViewPreloadSizeProvider implements ListPreloader.PreloadSizeProvider {
    public final FavoritesFragment holder;

    public ImageViewPreloadSizeProvider(FavoritesFragment holder) {
        this.holder = holder;
    }

    /**
     * Returns the current width and height of the holder's image view, or 500x500 when the view
     * is not available.
     *
     * @param item            the model of the element that will be loaded
     * @param adapterPosition the adapter position of the given item
     * @param itemPosition    the position of the given item among items to preload
     * @return array with the requested width and height
     */
    @Override
    public final int[] getPreloadSize(Object item,int adapterPosition,int itemPosition) {
        String photoString=(String) item;

        if(holder.imageView!=null) {
            // Both values are 0 until the view has been laid out, and that zero size is returned
            // as it is.
            return new int[]{holder.imageView.getWidth(), holder.imageView.getHeight()};
        }

        // Fallback used only while the holder has no image view.
        return new int[]{500, 500};
    }
}
