/*
 * Replaces the search tab's photo list with a new snapshot. Mode 0 schedules a mode 1 copy after
 * 150 ms. Mode 1 swaps the adapter's list contents, notifies the adapter, clears isLoading and
 * stops the refresh spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class RefreshTask implements Runnable {
    public final PageCallback owner;
    public final int mode; // 0=延迟 150ms 后再刷新, 其他=用新数据刷新列表
    /**
     * addAll copies these items into the adapter's list, so later adds or removals on this list do
     * not reach the adapter.
     */
    public final ArrayList snapshot;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                new Handler().postDelayed(new RefreshTask(owner, snapshot, 1), 150);
                break;
            default:
                SearchLatestTabFragment fragment = owner.fragment;
                FirstPageAdapter adapter = fragment.photoAdapter;
                List photos = adapter.photos;
                // 先清空全部数据
                photos.clear();
                // 再添加所有数据进去
                photos.addAll(snapshot);
                // 通知适配器刷新
                adapter.notifyDataSetChanged();

                // 更新状态，允许下次加载
                fragment.isLoading = false;
                // 关闭刷新动画
                fragment.refreshLayout.setRefreshing(false);
                break;
        }
    }

    public RefreshTask(PageCallback callback, ArrayList items, int mode) {
        this.owner = callback;
        this.snapshot = items;
        this.mode = mode;
    }
}
