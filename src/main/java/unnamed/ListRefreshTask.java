/*
 * Two-step list refresh for the SearchLatestTabFragment behind a PageCallback. Mode 0 schedules a
 * mode-1 copy 600 ms later. Mode 1 swaps the adapter's photos for the list, clears loading and
 * stops the spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class ListRefreshTask implements Runnable {

    public final int mode;
    public final PageCallback owner;
    public final ArrayList list;

    public ListRefreshTask(PageCallback owner, ArrayList list, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The no-argument Handler binds to the calling thread's looper, so mode 0 must run
                // on a looper thread.
                new Handler().postDelayed(new ListRefreshTask(this.owner, this.list, 1), 600L);
                return;
            default:
                SearchLatestTabFragment fragment = this.owner.fragment;
                fragment.isLoading = false;
                FirstPageAdapter adapter = fragment.photoAdapter;
                List photos = adapter.photos;
                photos.clear();
                // Contents are copied into the adapter's own list, so later changes to this.list
                // don't reach the adapter.
                photos.addAll(this.list);
                adapter.notifyDataSetChanged();
                fragment.refreshLayout.setRefreshing(false);
                return;
        }
    }
}
