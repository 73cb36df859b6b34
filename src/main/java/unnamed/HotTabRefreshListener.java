/*
 * Pull-to-refresh handler for the hottest tab. Unless a load is already running, it sets the
 * loading flag, shows the spinner and requests a randomly chosen earlier page of image templates,
 * with the answer handled by a HotTabPageCallback in mode 1.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class HotTabRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final SearchHottestTabFragment owner;
    public HotTabRefreshListener(SearchHottestTabFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onRefresh() {
        SearchHottestTabFragment target = owner;
        if (!target.loading) {
            target.loading = true;
            target.refreshLayout.setRefreshing(true);
            int loadPage = target.page;
            // With page 5 the request uses a page from 0 to 4. A page of 0 or less gives 0, which
            // also keeps nextInt from receiving a bound that is not positive.
            if (loadPage >= 1) {
                loadPage = target.random.nextInt(loadPage);
            } else {
                loadPage = 0;
            }
            RemoteApi.fetchImageTemplates(loadPage, new HotTabPageCallback(target, 1));
        }
    }
}
