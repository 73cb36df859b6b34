/*
 * Scroll listener for MyPhotosFragment's list. It forwards events to a Glide RecyclerViewPreloader
 * and lowers image priority while dragging, restoring it when idle. On horizontal scrolls it
 * widens the item view cache when moving fast and requests the next favorites page, 6 items, when
 * near the end.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

public final class ScrollPreloadListener extends RecyclerView.OnScrollListener {
    public final MyPhotosFragment host;
    public final RecyclerViewPreloader preloader;

    public ScrollPreloadListener(MyPhotosFragment host, RecyclerViewPreloader preloader) {
        super();

        this.host = host;
        this.preloader = preloader;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        preloader.onScrollStateChanged(recyclerView, newState);

        MyPhotosFragment fragment = host;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            MyPhotosFragment.setImagePriority(fragment, false);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            MyPhotosFragment.setImagePriority(fragment, true);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only positive dx gets past here, so cache sizing, the load-more check and the
        // preloader's onScrolled are all skipped for other moves.
        if (dx <= 0) return;

        // Example: dx 64000 gives speed 4000, above 3000, so a pageIndex of 10 sets a cache of 20.
        float speed = Math.abs(dx) / 16f;

        int cacheSize = host.pageIndex;
        if (cacheSize != 0) {
            recyclerView.setItemViewCacheSize(speed > 3000f ? cacheSize * 2 : cacheSize);
        }

        int itemCount = host.layoutManager.getItemCount();
        int childCount = host.layoutManager.getChildCount();
        int firstVisiblePos = host.layoutManager.findFirstVisibleItemPosition();

        // Example: 30 items, first visible 20, 5 children leaves 5 below the view; that is within
        // 6, so a load is wanted if none is running and pages remain.
        boolean needLoadMore =
                !host.loading
                        && host.loadState < host.pageCount
                        && host.loadState != -1
                        && (itemCount - (firstVisiblePos + childCount)) <= 6;

        preloader.onScrolled(recyclerView, dx, dy);

        if (!needLoadMore) return;

        MyPhotosFragment fragment = host;
        String token = fragment.token;

        // The flags are checked again under the fragment's lock, and loading is set before
        // release, so two callbacks cannot both start a request.
        synchronized (fragment) {
            if (fragment.loading || fragment.loadState >= fragment.pageCount) {
                return;
            }
            fragment.loading = true;
        }
        Object jsonType = RemoteApi.JSON_TYPE;
        fragment.getContext();
        RemoteApi.fetchFavoritePage(token, fragment.loadState, 6, new ContentLoadCallback(fragment));
    }
}
