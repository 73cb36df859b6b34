/*
 * Refreshes in two steps. Mode 0 schedules a mode 1 copy of itself 600 ms later. Mode 1 copies
 * `items` into the hottest-tab adapter's photo list, clears the loading flag, redraws the list and
 * stops the pull-to-refresh spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class RefreshRunnable implements Runnable {
    public final int mode;
    public final HotTabPageCallback owner;
    public final ArrayList items;

    public RefreshRunnable(HotTabPageCallback owner, ArrayList items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        HotTabPageCallback callback = this.owner;
        switch (this.mode) {
            case 0:
                // A Handler made with no arguments binds to the current thread's Looper, so mode 0
                // must run on a thread that has one, such as the main thread.
                new Handler().postDelayed(new RefreshRunnable(callback, this.items, 1), 600L);
                return;
            default:
                ArrayList newPhotos = this.items;
                SearchHottestTabFragment fragment = callback.fragment;
                fragment.loading = false;
                FirstPageAdapter adapter = fragment.adapter;
                List photos = adapter.photos;
                // `items` must not be the same list as `photos`, or clear() would empty it before
                // addAll copies anything.
                photos.clear();
                photos.addAll(newPhotos);
                adapter.notifyDataSetChanged();
                fragment.refreshLayout.setRefreshing(false);
                return;
        }
    }
}
