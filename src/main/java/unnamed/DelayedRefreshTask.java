/*
 * Replaces the list of a FirstPagePhotoAdapter in two steps. Step 0 reposts the task as step 1
 * after 150 ms, on a Handler bound to the calling thread's looper. Any other step swaps the
 * adapter's photos for newItems, redraws all rows, clears the fragment's loading flag and stops
 * its refresh spinner.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;

public final class DelayedRefreshTask implements Runnable {
    public final PageLoadCallback owner;

    public final ArrayList newItems;

    public final int step;

    public DelayedRefreshTask(PageLoadCallback callbackOwner, ArrayList items, int step) {
        this.step=step;
        owner=callbackOwner;
        newItems=items;
    }

    @Override
    public final void run() {
        switch(step) {
            case 0:
                Handler handler = new Handler();
                DelayedRefreshTask task = new DelayedRefreshTask(owner, newItems, 1);
                handler.postDelayed(task, 150L);
                break;
            default:
                FirstPagePhotoAdapter adapter=owner.fragment.adapter;
                adapter.photos.clear();
                adapter.photos.addAll(newItems);
                adapter.notifyDataSetChanged();
                owner.fragment.loading=false;
                owner.fragment.refreshLayout.setRefreshing(false);
                break;
        }
    }
}
