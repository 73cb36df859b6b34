/*
 * Reports a zip extraction on FilterZipTestPage. Status updates go into the progress text view,
 * and completion shows a toast with the extracted file's path.
 */
package unnamed;

import android.widget.TextView;

import java.io.File;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.FilterZipTestPage;

public final class UnzipProgressListener implements TransferCallback {
    public final FilterZipTestPage page;

    public UnzipProgressListener(FilterZipTestPage filterZipTestPage) {
        this.page = filterZipTestPage;
    }

    @Override
    public void onStatus(int progress, String message) {
        ((TextView) this.page.findViewById(R.id.progress)).setText(message + " " + progress + "%");
    }

    /**
     * path is ignored. Only the extracted file's path appears in the toast.
     */
    @Override
    public void onFileReady(String path, File file) {
        AppUtils.showToast(this.page.getApplicationContext(), "解压完成: " + file.getPath());
    }
}
