/*
 * Ends a failed SearchHottestTabFragment refresh in two steps. Mode 0 posts a mode 1 copy 1.5 s
 * later. Mode 1 clears the loading flag, stops the refresh spinner and shows a toast.
 */
package unnamed;

import android.os.Handler;

public final class RefreshFailureRunnable implements Runnable {
    public final int mode;
    public final HotTabPageCallback owner;

    public RefreshFailureRunnable(HotTabPageCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.mode) {
            // new Handler() binds to the calling thread's looper, so mode 0 must run on a thread
            // that has one.
            case 0:
                (new Handler()).postDelayed(new RefreshFailureRunnable(this.owner, 1), 1500L);
                return;
            default:
                SearchHottestTabFragment fragment = this.owner.fragment;
                fragment.loading = false;
                fragment.refreshLayout.setRefreshing(false);
                AppUtils.showToast(fragment.getContext(), "请检测网络设置");
        }

    }
}
