/*
 * Restores the profile edit page once an upload attempt ends, by hiding the progress views and
 * re-enabling save. Mode 0 does only that. Any other mode also shows a toast saying the upload
 * failed and asking the user to check the network.
 */
package unnamed;

import android.view.View;

import site.zallavo.smartcamera.pages.UserMessageEditPage;

public final class UserMessageRunnable implements Runnable {
    public final int mode;
    public final ChatTaskHandler owner;

    public UserMessageRunnable(ChatTaskHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // owner.target must be the UserMessageEditPage. Because these lines touch views,
                // the runnable has to run on the UI thread.
                var page = ((UserMessageEditPage) owner.target);
                page.progressBar.setVisibility(View.GONE);
                page.uploadingText.setVisibility(View.GONE);
                page.saveText.setEnabled(true);
                break;
            default:
                var failedPage = ((UserMessageEditPage) owner.target);
                failedPage.progressBar.setVisibility(View.GONE);
                failedPage.uploadingText.setVisibility(View.GONE);
                failedPage.saveText.setEnabled(true);
                AppUtils.showToast(failedPage.getApplicationContext(),
                        "上传失败,请检测网络设置");
        }
    }
}
