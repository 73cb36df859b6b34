/*
 * Receives download progress and completion for one filter item of FilterStyleAdapter and moves UI
 * work onto the adapter's activity thread. onStatus records the status in progressMap under the
 * filter's id and refreshes the item at position; onFileReady passes the file to the adapter's
 * executor, and reportFailure sends the message to the UI thread. host.context must be an
 * Activity, or the casts fail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.io.File;

// 下载回调
public final class FilterDownloadCallback implements TransferCallback {
    public final FilterStyleAdapter host;
    public final FilterStyleViewHolder holder;
    public final FilterInfo filterInfo;
    public final int position;

    public FilterDownloadCallback(int position, FilterInfo filterInfo, FilterStyleViewHolder holder, FilterStyleAdapter host) {
        this.host = host;
        this.holder = holder;
        this.filterInfo = filterInfo;
        this.position = position;
    }

    @Override
    public void onStatus(int status, String point) {
        // The map is written before the refresh runnable is posted, so that refresh already sees
        // the new status.
        Context activity = this.host.context;
        ((Activity) activity).runOnUiThread(new VisibilityRunnable(this.holder, 2));
        String filterId = this.filterInfo.filterId;
        this.host.progressMap.put(filterId, status);
        ((Activity) activity).runOnUiThread(new UiUpdateRunnable(this, this.position, 4));
    }

    @Override
    public void onFileReady(String path, File file) {
        // Work on the finished file runs on the adapter's executor, keeping it off both the UI
        // thread and the download callback.
        this.host.executor.execute(new WorkRunnable(this, path, filterInfo, 4));
    }

    // 错误处理
    public final void reportFailure(String message) {
        ((Activity) host.context).runOnUiThread(new DispatchTask(this, message, 21));
    }

}
