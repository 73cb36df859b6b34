/*
 * Scroll listener for FavoritesFragment that lowers Glide priority while the user drags and
 * restores it when scrolling stops, and widens the item view cache on very fast downward scrolls.
 * It also requests the next favorites page when the list nears its end. Scroll state changes and
 * downward scroll deltas are forwarded to the RecyclerViewPreloader. The fragment's isLoading
 * flag, selectedIndex and page decide whether a request starts, and the flag is raised under the
 * fragment's lock before the request goes out.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

public final class FavoritesGridScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerViewPreloader preloader;
    public final FavoritesFragment fragment;

    public FavoritesGridScrollListener(FavoritesFragment favoritesFragment, RecyclerViewPreloader recyclerViewPreloader) {
        this.fragment = favoritesFragment;
        this.preloader = recyclerViewPreloader;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Dragging passes false and idle passes true to setGlideOptions; the settling state leaves
        // the options as they are.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            FavoritesFragment.setGlideOptions(this.fragment, false);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.fragment.layoutManager.findFirstVisibleItemPosition();
            this.fragment.layoutManager.findLastVisibleItemPosition();
            FavoritesFragment.setGlideOptions(this.fragment, true);
        }
        this.preloader.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            // dy over 16 is taken as speed, so only dy above 48000 in one callback exceeds 3000
            // and doubles the cache.
            float speed = Math.abs(dy) / 16.0f;
            FavoritesFragment fragment = this.fragment;
            int cacheSize = fragment.spanCount;
            // A spanCount of zero leaves the cache size alone.
            if (cacheSize != 0) {
                if (speed > 3000.0f) {
                    recyclerView.setItemViewCacheSize(cacheSize * 2);
                } else {
                    recyclerView.setItemViewCacheSize(cacheSize);
                }
            }

            int itemCount = this.fragment.layoutManager.getItemCount();
            int childCount = this.fragment.layoutManager.getChildCount();
            int firstVisible = this.fragment.layoutManager.findFirstVisibleItemPosition();
            FavoritesFragment owner = this.fragment;

            // Load the next page when close to the end of the list
            boolean shouldLoad = (!owner.isLoading
                    && owner.selectedIndex <= owner.page
                    && owner.selectedIndex != -1
                    && itemCount - (firstVisible + childCount) <= 10);

            // Only downward deltas reach the preloader, since this call sits inside the dy > 0
            // branch.
            this.preloader.onScrolled(recyclerView, dx, dy);

            // Example: 50 items, first visible 35 and 6 children leave 50 - 41 = 9 items, within
            // the threshold of 10, so a load starts if selectedIndex is between 0 and page.
            if (shouldLoad) {
                FavoritesFragment host = this.fragment;
                String token = host.token;
                // Rechecking under the fragment's lock keeps two scroll events from both starting
                // a request; selectedIndex >= page + 1 is the same bound as selectedIndex <= page
                // above.
                synchronized (host) {
                    if (this.fragment.isLoading || this.fragment.selectedIndex >= host.page + 1) {
                        return;
                    }
                    this.fragment.isLoading = true;
                }
                Object jsonType = RemoteApi.JSON_TYPE;
                this.fragment.getContext();
                FragmentJsonCallback fragmentJsonCallback = new FragmentJsonCallback(this.fragment);

                // Requests the next page, of the same size as the first one.
                RemoteApi.fetchFavoritePage(token, this.fragment.selectedIndex, FavoritesFragment.PAGE_SIZE, fragmentJsonCallback);
            }
        }
    }
}
