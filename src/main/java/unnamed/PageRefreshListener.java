/*
 * Handles a swipe-to-refresh by showing the spinner and fetching image templates for a random page
 * below the fragment's page count. The fragment's isLoading flag keeps a second swipe from
 * starting an overlapping request.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SearchLatestTabFragment fragment;

    public PageRefreshListener(SearchLatestTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        final SearchLatestTabFragment searchResultFragment = this.fragment;
        if (!searchResultFragment.isLoading) {
            searchResultFragment.isLoading = true;
            searchResultFragment.refreshLayout.setRefreshing(true);
            int page;
            // Random.nextInt needs a positive bound, so a pageIndex of 0 falls back to page 0.
            // With pageIndex 3, the page is 0, 1 or 2.
            if (searchResultFragment.pageIndex >= 1)
                page = searchResultFragment.random.nextInt(searchResultFragment.pageIndex);
            else
                page = 0;
            final PageCallback pageCallback = new PageCallback(searchResultFragment, 1);
            RemoteApi.fetchImageTemplates(page, pageCallback);
        }
    }
}
