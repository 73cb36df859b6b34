/*
 * Runs for a page-data callback: kind 0 appends the fragment's works list to its adapter and
 * reports the insertion, and any other kind shows an upload-failure toast.
 */
package unnamed;

public final class WorksReloadRunnable implements Runnable {
    public final int kind;
    public final PageDataCallback owner;

    public WorksReloadRunnable(PageDataCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MyWorksFragment fragment = owner.fragment;

                fragment.worksAdapter.addItems(fragment.works);
                // The reported range starts at position 1 and spans works.size() rows, so 3 works
                // are reported as positions 1 to 3.
                fragment.worksAdapter.notifyItemRangeInserted(
                        1,
                        fragment.works.size());

                break;
            default:
                AppUtils.showToast(this.owner.fragment.getContext(), "上传作品失败,请检测网络设置");
        }
    }
}
