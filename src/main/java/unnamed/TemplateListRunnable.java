/*
 * Delivers a new photo list to the search tab. Action 0 waits 150 ms by posting itself again as
 * action 1 on the current thread's looper. Action 1 replaces the adapter's photos and ends the
 * loading state.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class TemplateListRunnable implements Runnable
{
    public final ArrayList photos;
    public final TemplateCallback callback;
    public final int action;

    public TemplateListRunnable(TemplateCallback callback, ArrayList photos, int action)
    {
        this.action = action;
        this.callback = callback;
        this.photos = photos;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            case 0:
                (new Handler()).postDelayed(new TemplateListRunnable(this.callback, this.photos, 1), 150L);
                break;

            default:
                SearchAllTabFragment fragment = this.callback.fragment;
                FirstPagePhotoAdapter adapter = fragment.adapter;
                List items = adapter.photos;
                items.clear();
                items.addAll(this.photos);
                adapter.notifyDataSetChanged();

                // The loading flag and the swipe spinner are reset only after the adapter holds
                // the new list.
                fragment.loading = false;
                fragment.swipeRefresh.setRefreshing(false);
        }

    }
}
