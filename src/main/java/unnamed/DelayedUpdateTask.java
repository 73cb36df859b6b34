/*
 * Swaps a freshly loaded photo list into the first page after a delay. Step 0 reposts a step 1
 * copy of itself 600 ms later. Any other step replaces the adapter's photos, clears the fragment's
 * loading flag and stops the pull-to-refresh spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;

public final class DelayedUpdateTask implements Runnable {
    public final int step;
    public final PageLoadCallback owner;
    public final ArrayList items;

    public DelayedUpdateTask(PageLoadCallback owner, ArrayList items,int step) {
        this.step = step;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        switch (this.step){
            case 0:{
                // The no-argument Handler binds to the current thread's Looper, so step 0 must run
                // on a thread that has one.
                new Handler().postDelayed(
                        new DelayedUpdateTask(owner, items,1), 600);
                break;
            }
            default:{
                FirstPageFragment targetFragment = owner.fragment;
                targetFragment.loading = false;
                FirstPagePhotoAdapter photoAdapter = targetFragment.adapter;
                photoAdapter.photos.clear();
                photoAdapter.photos.addAll(items);
                photoAdapter.notifyDataSetChanged();
                targetFragment.refreshLayout.setRefreshing(false);
                break;
            }
        }
    }
}
