package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 only reposts itself as mode 1 after 600 ms. Mode 1 replaces the adapter's photos with
 * items and stops the refresh spinner.
 */
public final class RefreshRunnable implements Runnable {
    public final int mode;
    public final HotTabPageCallback owner;
    public final ArrayList items;

    public RefreshRunnable(HotTabPageCallback pageLoadCallback2, ArrayList arrayList, int i) {
        this.mode = i;
        this.owner = pageLoadCallback2;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int i = this.mode;
        HotTabPageCallback pageLoadCallback2 = this.owner;
        switch (i) {
            case 0:
                // new Handler() binds to the current thread's Looper, so the delayed step runs on
                // the thread that ran this one.
                new Handler().postDelayed(new RefreshRunnable(pageLoadCallback2, this.items, 1), 600L);
                return;
            default:
                ArrayList arrayList = this.items;
                SearchResultFragment2 searchResultFragment2 = pageLoadCallback2.fragment;
                searchResultFragment2.loading = false;
                FirstPageAdapter firstPageAdapter = searchResultFragment2.adapter;
                List list = firstPageAdapter.photos;
                // The adapter's own list object is refilled rather than swapped, so
                // notifyDataSetChanged sees the new content.
                list.clear();
                list.addAll(arrayList);
                firstPageAdapter.notifyDataSetChanged();
                searchResultFragment2.refreshLayout.setRefreshing(false);
                return;
        }
    }
}
