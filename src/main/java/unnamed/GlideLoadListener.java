package unnamed;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the dialog's spinner once the image has loaded or failed. Both return false, so Glide
 * still sets the image or the error drawable itself.
 */
public final class GlideLoadListener implements RequestListener {
    public final int mode;
    public final FullScreenImageDialog dialog;

    public GlideLoadListener(FullScreenImageDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        dialog.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        dialog.progressBar.setVisibility(View.GONE);
        return false;
    }
}
