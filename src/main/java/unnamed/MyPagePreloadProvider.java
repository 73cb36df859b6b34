/*
 * Supplies Glide's list preloader with the photo path at each position of the host fragment's
 * list, and a request that loads that path with full disk caching.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class MyPagePreloadProvider implements com.bumptech.glide.ListPreloader.PreloadModelProvider {
    public final MyPhotosFragment host;

    public MyPagePreloadProvider(MyPhotosFragment host) {
        this.host = host;
    }

    @Override
    public final List getPreloadItems(int position) {
        MyPhotosFragment fragment = this.host;
        fragment.photos.size();
        // Positions outside the list, and photos whose path is null, give an empty list, so the
        // preloader skips them instead of throwing.
        if (position < 0 || position >= fragment.photos.size()) {
            return Collections.emptyList();
        }
        MyPagePhoto photo = (MyPagePhoto) fragment.photos.get(position);
        String url = photo.path;
        if (url != null) {
            return Collections.singletonList(url);
        }
        return Collections.emptyList();
    }

    @Override
    public final com.bumptech.glide.RequestBuilder getPreloadRequestBuilder(Object item) {
        String url = (String) item;
        // DiskCacheStrategy.ALL stores both the original data and the decoded result on disk.
        return com.bumptech.glide.Glide.with(this.host.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
