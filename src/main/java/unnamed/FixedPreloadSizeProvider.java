/*
 * Gives Glide's list preloader a fixed 500 by 500 size for every item, without measuring any view.
 */
package unnamed;

import com.bumptech.glide.util.ViewPreloadSizeProvider;

public final class FixedPreloadSizeProvider extends ViewPreloadSizeProvider {

    @Override
    public final int[] getPreloadSize(final Object o, final int adapterPosition, final int perItemPosition) {
        return new int[]{500, 500};
    }
}
