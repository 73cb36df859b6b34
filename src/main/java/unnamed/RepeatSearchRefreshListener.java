/*
 * Pull-to-refresh listener that reruns the host's last search unless one is already loading.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RepeatSearchRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SearchAllTabFragment host;

    public RepeatSearchRefreshListener(SearchAllTabFragment searchResultFragment) {
        this.host = searchResultFragment;
    }

    @Override
    public final void onRefresh() {
        SearchAllTabFragment host = this.host;
        // loading is set and the spinner shown before search runs, so a second pull during a
        // search is ignored.
        if (!host.loading) {
            host.loading = true;
            host.swipeRefresh.setRefreshing(true);
            host.search(host.lastQuery);
        }
    }
}
