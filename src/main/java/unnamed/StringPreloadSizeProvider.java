package unnamed;

import android.content.Context;

import com.bumptech.glide.ListPreloader;

/**
 * Preloads at the cell size FavoritesAdapter gives its items, or 500x500 while the fragment has
 * no context.
 */
public final class StringPreloadSizeProvider implements ListPreloader.PreloadSizeProvider {
    public final FavoriteFragment fragment;

    public StringPreloadSizeProvider(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int[] getPreloadSize(Object item, int adapterPosition, int itemPosition) {
        Context context = fragment.getContext();
        if (context == null) {
            return new int[]{500, 500};
        }
        // Same formula as FavoritesAdapter.onBindViewHolder.
        int itemHeight = (int) (AppUtils.getRealHeight(context) * 0.135);
        int itemWidth = (int) (itemHeight / 7 * 5.2);
        return new int[]{itemWidth, itemHeight};
    }
}
