package unnamed;

import android.view.View;

import site.zallavo.smartcamera.pages.UserMessageEditPage;

/**
 * Mode 0 only restores the page's controls. Any other mode also shows the upload-failed toast.
 * Both touch views, so this must run on the UI thread.
 */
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
                // owner.target must be a UserMessageEditPage, or the cast throws.
                var x = ((UserMessageEditPage) owner.target);
                x.progressBar.setVisibility(View.GONE);
                x.uploadingText.setVisibility(View.GONE);
                x.saveText.setEnabled(true);
                break;
            default:
                var x2 = ((UserMessageEditPage) owner.target);
                x2.progressBar.setVisibility(View.GONE);
                x2.uploadingText.setVisibility(View.GONE);
                x2.saveText.setEnabled(true);
                AppUtils.showToast(x2.getApplicationContext(),
                        "上传失败,请检测网络设置");
        }
    }
}
