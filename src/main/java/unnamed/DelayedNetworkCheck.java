/*
 * Ends a failed refresh on the search tab in two steps. Mode 0 schedules a mode 1 copy 1500 ms
 * later. Mode 1 clears isLoading, stops the refresh spinner and shows a toast asking the user to
 * check network settings.
 */
package unnamed;

import android.os.Handler;

public final class DelayedNetworkCheck implements Runnable {
    public final PageCallback owner;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                new Handler().postDelayed(new DelayedNetworkCheck(owner, 1), 1500);
                break;
            default:
                SearchLatestTabFragment fragment = owner.fragment;
                fragment.isLoading = false;
                fragment.refreshLayout.setRefreshing(false);
                // 结束UI状态加载之后，提示：
                AppUtils.showToast(fragment.getContext(), "请检测网络设置");
                break;
        }
    }

    public DelayedNetworkCheck(PageCallback callback, int mode) {
        this.mode = mode;
        this.owner = callback;
    }
}
