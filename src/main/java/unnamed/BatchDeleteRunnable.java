package unnamed;

public final class BatchDeleteRunnable implements Runnable {
    public final int mode;
    public final ChatTaskHandler owner;
    public final MiscActionRunnable next;

    public BatchDeleteRunnable(ChatTaskHandler owner, MiscActionRunnable next, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.next = next;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 reports success and any other mode reports failure. Both clear the selection and
        // then run next, so next runs either way. owner.target must be a ManageWorksAdapter.
        switch (mode) {
            case 0:
                ManageWorksAdapter adapter = (ManageWorksAdapter) owner.target;
                AppUtils.showToast(adapter.activity, "批量删除作品成功");
                adapter.selectedPhotos.clear();
                this.next.run();
                break;
            default:
                ManageWorksAdapter adapter2 = (ManageWorksAdapter) owner.target;
                AppUtils.showToast(adapter2.activity, "批量删除作品失败");
                adapter2.selectedPhotos.clear();
                this.next.run();
                break;
        }
    }
}
