package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

public final class FavoritesGridScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerViewPreloader preloader;
    public final FavoritesFragment loader;

    public FavoritesGridScrollListener(FavoritesFragment favoritesFragment, RecyclerViewPreloader recyclerViewPreloader) {
        this.loader = favoritesFragment;
        this.preloader = recyclerViewPreloader;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 1 is dragging and 0 is idle. Settling only reaches the preloader.
        if (newState == 1) {
            FavoritesFragment.setGlideOptions(this.loader, false);
        } else if (newState == 0) {
            this.loader.layoutManager.findFirstVisibleItemPosition();
            this.loader.layoutManager.findLastVisibleItemPosition();
            FavoritesFragment.setGlideOptions(this.loader, true);
        }
        // The preloader sees every state change, including settling.
        this.preloader.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            // The scale is the same as in the works list: dy 48 gives 3.
            float f = (float)Math.abs(dy) / 16.0f;
            FavoritesFragment fragment = this.loader;
            int cacheSize = fragment.spanCount;
            if (cacheSize != 0) {
                if (f > 3000.0f) {
                    recyclerView.setItemViewCacheSize(cacheSize * 2);
                } else {
                    recyclerView.setItemViewCacheSize(cacheSize);
                }
            }

            int itemCount = this.loader.layoutManager.getItemCount();
            int childCount = this.loader.layoutManager.getChildCount();
            int firstVisible = this.loader.layoutManager.findFirstVisibleItemPosition();
            FavoritesFragment fragment2 = this.loader;

            // Load the next page when close to the end of the list
            boolean shouldLoad = (!fragment2.isLoading
                    && fragment2.selectedIndex <= fragment2.page
                    && fragment2.selectedIndex != -1
                    && itemCount - (firstVisible + childCount) <= 10);

            // The preloader gets only downward scrolls, and it gets them whether or not a page
            // load follows.
            this.preloader.onScrolled(recyclerView, dx, dy);

            if (shouldLoad) {
                FavoritesFragment fragment3 = this.loader;
                String token = fragment3.token;
                // Re-checks under the fragment's lock. A callback that passed the unlocked check
                // stops if another already set isLoading or moved selectedIndex past page.
                synchronized (fragment3) {
                    if (this.loader.isLoading || this.loader.selectedIndex >= fragment3.page + 1) {
                        return;
                    }
                    this.loader.isLoading = true;
                }
                Object jsonType = RemoteApi.JSON_TYPE;
                this.loader.getContext();
                FragmentJsonCallback fragmentJsonCallback = new FragmentJsonCallback(this.loader);

                // Requests the next page, of the same size as the first one.
                RemoteApi.fetchFavoritePage(token, this.loader.selectedIndex, FavoritesFragment.PAGE_SIZE, fragmentJsonCallback);
            }
        }
    }
}
