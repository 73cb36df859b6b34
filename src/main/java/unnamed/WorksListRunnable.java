package unnamed;

/**
 * Mode 0 reports an upload failure. Any other mode appends the fetched works to the list.
 */
public final class WorksListRunnable implements Runnable {
    public final int mode;
    public final PrefsHelper owner;

    public WorksListRunnable(PrefsHelper prefs, int mode) {
        this.mode = mode;
        this.owner = prefs;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                // owner.target must be a ChatTask whose first is a MyWorksFragment, otherwise the
                // cast throws.
                AppUtils.showToast(((MyWorksFragment)((ChatTask)this.owner.target).first).getContext(), "上传作品失败,请检测网络设置");
                return;
            default:
                MyWorksFragment fragment = (MyWorksFragment)((ChatTask)this.owner.target).first;
                fragment.worksAdapter.addItems(fragment.works);
                // Notifies from adapter position 1 onward. For example, five works notify
                // positions 1 through 5.
                fragment.worksAdapter.notifyItemRangeInserted(1, fragment.works.size());
                // one list again: the reload after a deletion and paging fill the one the adapter shows
                fragment.works = fragment.workList = fragment.worksAdapter.works;
        }
    }
}
