/*
 * Runnable that shows one of two toasts through the host fragment's context.
 */
package unnamed;

public final class ToastRunnable implements Runnable {
    public final int mode;
    public final PageDataCallback host;

    public ToastRunnable(PageDataCallback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        // Mode 0 shows the upload-failure message, and every other mode shows the upload-success
        // message.
        switch (mode) {
            case 0:
                AppUtils.showToast(host.fragment.getContext(), "上传作品失败,请检测网络设置");
                break;
            default:
                AppUtils.showToast(host.fragment.getContext(), "上传作品成功！！");
                break;
        }
    }
}
