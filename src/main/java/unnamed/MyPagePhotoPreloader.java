/*
 * Feeds Glide's list preloader with the photo path at each position of the favourites fragment's
 * items and builds a disk-cached load for each path. Out-of-range positions and null paths yield
 * an empty list, so nothing is preloaded for them.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class MyPagePhotoPreloader implements ListPreloader.PreloadModelProvider {
    public final FavoriteFragment photoFragment;

    public MyPagePhotoPreloader(FavoriteFragment photoFragment) {
        super();
        this.photoFragment = photoFragment;
    }

    @Override
    public final List getPreloadItems(int position) {
        FavoriteFragment fragment = this.photoFragment;
        fragment.items.size();
        if(position >= 0 && position < fragment.items.size()) {
            String path = ((MyPagePhoto)fragment.items.get(position)).path;
            if(path != null) {
                return Collections.singletonList(path);
            }
        }

        return Collections.EMPTY_LIST;
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        String path = (String)item;
        // Uses the fragment's current context, so it has to run while the fragment is attached.
        Context context = photoFragment.getContext();
        // Glide matches preloaded entries to later loads by model and options, so visible rows
        // reuse them only if they load the same path with the same cache strategy.
        return Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
