/*
 * Scroll listener for FindIdeaWorksFragment that makes Glide serve cached images only while the
 * user drags and allows network loads again once scrolling stops. On very fast downward scrolls it
 * doubles the item view cache. It also fetches the next page of user templates when the list nears
 * its end. The fragment's isLoading, nextPage and pageCount fields decide whether a fetch starts,
 * and a nextPage of -1 blocks loading.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ImageScrollListener extends RecyclerView.OnScrollListener {
    public final FindIdeaWorksFragment host;

    public ImageScrollListener(FindIdeaWorksFragment host) {
        this.host = host;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // New defaults on the fragment's RequestManager apply to requests made after this; the
        // settling state changes nothing.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            RequestOptions onlyRetrieveFromCache = new RequestOptions()
                    .onlyRetrieveFromCache(true);
            Glide.with(this.host).applyDefaultRequestOptions(onlyRetrieveFromCache);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RequestOptions retrieveFromNetwork = new RequestOptions()
                    .onlyRetrieveFromCache(false);

            Glide.with(this.host).applyDefaultRequestOptions(retrieveFromNetwork);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            float scrollSpeed = Math.abs(dy) / 16.0f;
            FindIdeaWorksFragment host = this.host;

            int prefetchItemCount = host.viewCacheSize;
            if (prefetchItemCount != 0) {
                // Speed is dy over 16, so only dy above 48000 in one callback doubles the cache.
                if (scrollSpeed > 3000.0f) {
                    recyclerView.setItemViewCacheSize(prefetchItemCount * 2);
                } else {
                    recyclerView.setItemViewCacheSize(prefetchItemCount);
                }
            }

            int itemCount = host.layoutManager.getItemCount();
            int childCount = host.layoutManager.getChildCount();
            int firstVisibleItemPosition = host.layoutManager.findFirstVisibleItemPosition();
            boolean isLoading = host.isLoading;
            if (!isLoading) {
                int pageIndex = host.nextPage;
                int pageCount = host.pageCount;
                // Load the next page when close to the end of the list
                if (pageIndex < pageCount && pageIndex != -1 && itemCount - (firstVisibleItemPosition + childCount) <= 9) {
                    // Example: 40 items, first visible 28 and 4 children leave 40 - 32 = 8, within
                    // the threshold of 9.
                    String token = host.token;
                    if (!isLoading && pageIndex < pageCount) {
                        // isLoading is raised before the request, so later scroll events skip
                        // loading until it is lowered.
                        host.isLoading = true;
                        long currentTimeMillis = System.currentTimeMillis();
                        if (token != null) {
                            // The callback receives the host and the time the request started.
                            host.worksApi.fetchUserTemplatesWithoutImages(token, host.nextPage, new FragmentCallback(host, currentTimeMillis));
                        }
                    }
                }
            }
        }
    }
}
