/*
 * Reports a network failure to a SearchHottestTabFragment in two steps. Mode 0 waits by posting a
 * mode 1 runnable 1500 ms later. Mode 1 clears loading, stops the refresh indicator and shows a
 * toast.
 */
package unnamed;

import android.os.Handler;

public final class NetworkRetryRunnable implements Runnable {
    public NetworkRetryRunnable(HotTabPageCallback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
        case 0:
            new Handler().postDelayed(new NetworkRetryRunnable(this.host, 1), 1500);
            break;
        default:
            SearchHottestTabFragment fragment = this.host.fragment;
            fragment.loading = false;
            fragment.refreshLayout.setRefreshing(false);
            AppUtils.showToast(fragment.getContext(), "请检测网络设置");
            break;
        }
    }

    public final int mode;
    public final HotTabPageCallback host;
}
