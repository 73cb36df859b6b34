package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * After a local image was scanned into the media store, loads it into the grid cell. The callback
 * holds the ImageGridAdapter (context), the ImageGridViewHolder (listener) and the path (file).
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final DownloadCallback callback;

    public MediaScanListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        ImageGridViewHolder holder = (ImageGridViewHolder) callback.listener;
        String imagePath = (String) callback.file;
        // Scan callbacks come on a binder thread; views are touched on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            ImageGridAdapter.loadImage(holder.thumbnail, uri != null ? uri.toString() : imagePath);
            holder.thumbnail.setOnClickListener(new MessageClickListener(imagePath, 0));
        });
    }
}
