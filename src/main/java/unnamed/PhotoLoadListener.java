package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Leaves both outcomes to Glide: returning false lets it set the thumbnail or start the error
 * request.
 */
public final class PhotoLoadListener implements RequestListener {
    public final int mode;
    public final FavoritePhotoAdapter adapter;

    public PhotoLoadListener(FavoritePhotoAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
