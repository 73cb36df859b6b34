package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class ImagePreloadProvider implements ListPreloader.PreloadModelProvider {
    public final FavoritesFragment host;

    public ImagePreloadProvider(FavoritesFragment host) {
        this.host = host;
    }

    @Override
    public final List getPreloadItems(int position) {
        FavoritesFragment fragment = this.host;
        // Positions outside photoList give no preload instead of throwing.
        if (position < 0 || position >= fragment.photoList.size()) {
            return Collections.emptyList();
        }
        String url = ((MyPagePhoto) fragment.photoList.get(position)).path;
        // A photo with no path has nothing to preload.
        if (url != null) {
            return Collections.singletonList(url);
        }
        return Collections.emptyList();
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        String url = (String) item;
        // DATA is the strategy FavoritePhotoAdapter loads with, so the visible load finds the
        // preloaded source on disk.
        return Glide.with(this.host.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.DATA);
    }
}
