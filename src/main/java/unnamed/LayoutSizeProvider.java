/*
 * Tells Glide's list preloader what size to preload each image at: the fragment's headerImage
 * size, or 500 by 500 when that view is missing.
 */
package unnamed;

import android.view.View;

import com.bumptech.glide.ListPreloader;

public final class LayoutSizeProvider implements ListPreloader.PreloadSizeProvider {
    public final MyPhotosFragment target;

    public LayoutSizeProvider(MyPhotosFragment target) {
        this.target = target;
    }

    @Override
    public final int[] getPreloadSize(Object item, int adapterPosition, int perItemPosition) {
        MyPhotosFragment fragment = this.target;
        // Before layout the header reports 0 by 0, which is passed on unchanged; only a null view
        // falls back to 500 by 500.
        return fragment.headerImage != null
                ? new int[]{fragment.headerImage.getWidth(), fragment.headerImage.getHeight()}
                : new int[]{500, 500};
    }
}
