/*
 * Tunes image loading and paging for a MyWorksFragment's list from scroll events. While the list
 * is dragged, Glide loads for the fragment are limited to the cache; once it is idle they may
 * fetch again. On downward scrolls the view cache is resized, and near the list's end the next
 * page of templates is requested. The host's loading flag is set first so later scroll callbacks
 * skip loading until it is cleared.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ScrollLoader extends RecyclerView.OnScrollListener {
    public final MyWorksFragment host;

    public ScrollLoader(MyWorksFragment host) {
        this.host = host;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        MyWorksFragment hostFragment = this.host;
        // SCROLL_STATE_SETTLING changes nothing, so the cache-only setting from dragging lasts
        // through a fling until the list stops.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            RequestOptions requestOptions = new RequestOptions().onlyRetrieveFromCache(true);
            // This changes the default options of the fragment's RequestManager, so it affects
            // later loads, not ones already started.
            Glide.with(hostFragment).applyDefaultRequestOptions(requestOptions);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RequestOptions requestOptions = new RequestOptions().onlyRetrieveFromCache(false);
            Glide.with(hostFragment).applyDefaultRequestOptions(requestOptions);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only downward scrolls, where dy is positive, resize the cache or trigger loading.
        if (dy > 0) {
            MyWorksFragment host = this.host;
            // velocity exceeds 3000 only when dy is above 48000 in one callback. For example, dy
            // 48016 gives 3001, and the cache is doubled.
            float velocity = Math.abs(dy) / 16.0f;
            int cacheSize = host.scrollCacheSize;
            // A scrollCacheSize of 0 leaves the cache size unchanged.
            if (cacheSize != 0) {
                if (velocity > 3000.0f) {
                    recyclerView.setItemViewCacheSize(cacheSize * 2);
                } else {
                    recyclerView.setItemViewCacheSize(cacheSize);
                }
            }
            int itemCount = host.listLayoutManager.getItemCount();
            int childCount = host.listLayoutManager.getChildCount();
            int firstVisibleItemPosition = host.listLayoutManager.findFirstVisibleItemPosition();
            // Loads when idle, nextPage is not -1, nextPage is below pageCount, and 9 or
            // fewer items lie past the visible ones. For example, 40 items with 8 visible from
            // position 24 leaves 40 - 32 = 8, so it loads.
            if (!host.loading && host.nextPage < host.pageCount && host.nextPage != -1 && itemCount - (childCount + firstVisibleItemPosition) <= 9) {
                String loginToken = host.token;
                if (!host.loading && host.nextPage < host.pageCount) {
                    // loading is set before the request, so further scroll callbacks fail the
                    // check above.
                    host.loading = true;
                    long startTime = System.currentTimeMillis();
                    // Without a token no request is sent, although loading has already been set.
                    if (loginToken != null) {
                        RemoteApi remoteApi = host.apiClient;
                        // nextPage is sent as the page number to request.
                        int nextPage = host.nextPage;
                        // PageDataCallback receives the host and the start time taken just before
                        // the request.
                        remoteApi.fetchUserTemplatesWithoutImages(loginToken, nextPage, new PageDataCallback(host, startTime));
                    }
                }
            }
        }
    }
}
