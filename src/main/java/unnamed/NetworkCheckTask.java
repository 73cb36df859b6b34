/*
 * Two-step failure handling for a SearchLatestTabFragment refresh. Mode 0 schedules a mode-1 task
 * 1.5 s later. Mode 1 clears the loading flag, stops the spinner and shows a toast asking the user
 * to check network settings.
 */
package unnamed;

import android.os.Handler;

public final class NetworkCheckTask implements Runnable {

    public final int mode;
    public final PageCallback owner;

    public NetworkCheckTask(PageCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                new Handler().postDelayed(new NetworkCheckTask(this.owner, 1), 1500L);
                break;
            default:
                SearchLatestTabFragment fragment = this.owner.fragment;
                fragment.isLoading = false;
                fragment.refreshLayout.setRefreshing(false);
                AppUtils.showToast(fragment.getContext(), "请检测网络设置");
                break;
        }
    }
}
