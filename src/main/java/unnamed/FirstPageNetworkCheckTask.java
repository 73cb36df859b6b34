/*
 * Ends a failed first-page load after a pause. Mode 0 schedules a mode 1 copy of itself 1.5 s
 * later. Any other mode resets the fragment's loading state and shows a network hint.
 */
package unnamed;

import android.os.Handler;

public final class FirstPageNetworkCheckTask implements Runnable {
    public final PageLoadCallback owner;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // new Handler() binds to the calling thread's looper, so mode 0 must run on a
                // thread that has one.
                new Handler().postDelayed(new FirstPageNetworkCheckTask(this.owner, 1), 1500);
                break;
            default:
                FirstPageFragment fragment = owner.fragment;
                fragment.loading = false;
                fragment.refreshLayout.setRefreshing(false);
                // 结束UI状态加载之后，提示：
                AppUtils.showToast(fragment.getContext(), "请检测网络设置");
                break;
        }
    }

    public FirstPageNetworkCheckTask(PageLoadCallback callback, int mode) {
        this.mode = mode;
        this.owner = callback;
    }
}
