/*
 * On pull-to-refresh, FirstPageFragment is marked as loading and shows its spinner, then requests
 * image templates for a random page below its stored pageIndex. PageLoadCallback of kind 1
 * receives the result.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final FirstPageFragment owner;

    public RefreshListener(FirstPageFragment firstPageFragment) {
        this.owner = firstPageFragment;
    }

    @Override
    public void onRefresh() {
        FirstPageFragment page = this.owner;
        // A refresh that arrives while a load is running is ignored, so only one request is in
        // flight.
        if (page.loading) {
            return;
        }
        page.loading = true;
        page.refreshLayout.setRefreshing(true);

        int pageIndex = page.pageIndex;
        // nextInt(pageIndex) gives 0 through pageIndex - 1, so pageIndex 5 picks one of 0 to 4.
        // The guard uses page 0 when pageIndex is 0, where nextInt would throw.
        int randomPage = pageIndex >= 1 ? page.random.nextInt(pageIndex) : 0;

        RemoteApi service = page.service;
        PageLoadCallback callback = new PageLoadCallback(page, 1);
        // Throws NullPointerException when service is null; the fetch below is static and does not
        // use the instance.
        service.getClass();
        RemoteApi.fetchImageTemplates(randomPage, callback);
    }
}
