/*
 * Shows the upload result as a toast using the owner's fragment context. Mode 0 reports failure
 * and asks the user to check the network, and any other mode reports success.
 */
package unnamed;

public final class WorksUploadToastRunnable implements Runnable {

    public final FragmentCallback owner;
    public final int mode;

    public WorksUploadToastRunnable(FragmentCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                AppUtils.showToast(owner.fragment.getContext(),
                        "上传作品失败,请检测网络设置");
                break;
            default:
                AppUtils.showToast(owner.fragment.getContext(), "上传作品成功！！");
        }
    }
}
