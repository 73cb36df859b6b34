/*
 * Runnable run after a batch delete of favourites. Mode 0 toasts success and any other mode toasts
 * failure, each on the adapter's page.
 */
package unnamed;

public final class CollectionDeleteTask implements Runnable {
    public final int mode;
    public final ChatTaskHandler owner;
    public final WorkRunnable next;

    public CollectionDeleteTask(ChatTaskHandler owner, WorkRunnable next, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.next = next;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                FavPhotoAdapter adapter = (FavPhotoAdapter) owner.target;
                AppUtils.showToast(adapter.page, "批量删除收藏成功");
                // Both branches clear pending before running next, so the follow-up always starts
                // with an empty pending collection, whichever way the delete ended.
                adapter.pending.clear();
                this.next.run();
                break;
            default:
                FavPhotoAdapter adapter2 = (FavPhotoAdapter) owner.target;
                AppUtils.showToast(adapter2.page, "批量删除收藏失败");
                adapter2.pending.clear();
                this.next.run();
                break;
        }
    }
}
