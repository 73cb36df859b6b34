/*
 * Replaces the hottest-tab list with freshly loaded items in two steps. Mode 0 schedules a mode-1
 * copy of itself 150 ms later on the current thread's looper. Mode 1 swaps the adapter's photos in
 * place, notifies the whole adapter, and clears the loading flag and the refresh spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class RefreshListRunnable implements Runnable {
    public final int mode;
    public final HotTabPageCallback owner;
    public final ArrayList list;

    public RefreshListRunnable(HotTabPageCallback owner, ArrayList list, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                (new Handler()).postDelayed(
                        new RefreshListRunnable(this.owner, this.list, 1)
                        , 150L
                );
                return;
            default:
                SearchHottestTabFragment fragment = this.owner.fragment;
                FirstPageAdapter adapter = fragment.adapter;
                List items = adapter.photos;
                // Clearing and refilling the same list object keeps the adapter's reference to it
                // valid.
                items.clear();
                items.addAll(this.list);
                adapter.notifyDataSetChanged();
                fragment.loading = false;
                fragment.refreshLayout.setRefreshing(false);
                return;
        }
    }
}
