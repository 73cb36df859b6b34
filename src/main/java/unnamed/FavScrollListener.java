/*
 * Tunes image loading and paging for the favorites grid while it scrolls. During a drag, Glide
 * loads images only from cache, and full loading returns once the list is idle. On downward
 * scrolls it resizes the view cache. Near the end of the list it fetches the next 15 favorites,
 * and page.initialized blocks further requests once it is set.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import site.zallavo.smartcamera.pages.ManageFavPage;

public final class FavScrollListener extends RecyclerView.OnScrollListener {
    public final ManageFavPage page;

    // 拖动时只从缓存加载图片，停止后恢复
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        ManageFavPage page = this.page;
        // Settling states leave the options unchanged, so cache-only loading lasts until the list
        // comes to rest.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            RequestOptions requestOptions = new RequestOptions().onlyRetrieveFromCache(true);
            Glide.with(page).applyDefaultRequestOptions(requestOptions);
            return;
        } else if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions().onlyRetrieveFromCache(false);
        Glide.with(page).applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // 向下
        if (dy > 0) {
            // dy divided by 16 is taken as the speed. Passing 3000 needs dy above 48000 in a
            // single callback; dy 300 gives 18.75 and keeps the cache at pageSize.
            float velocity = Math.abs(dy) / 16.00f;
            ManageFavPage page = this.page;
            int pageSize = page.pageNumber;
            // With a pageNumber of zero, the resize is skipped.
            if (pageSize != 0) {
                if (velocity > 3000) {
                    recyclerView.setItemViewCacheSize(pageSize * 2);
                } else {
                    recyclerView.setItemViewCacheSize(pageSize);
                }
            }

            int totalItemCount = page.gridLayoutManager.getItemCount();
            int visibleItemCount = page.gridLayoutManager.getChildCount();
            int firstVisibleItemPosition = page.gridLayoutManager.findFirstVisibleItemPosition();
            // Once an earlier request has set initialized, no further page is requested.
            if (page.initialized) return;
            // Paging goes on only while selectedPosition is a real position below currentPage.
            if (!(page.selectedPosition < page.currentPage) || page.selectedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // 距离底部不超过 9 项时加载下一页
            if (totalItemCount - (firstVisibleItemPosition + visibleItemCount) <= 9) {
                String token = page.token;

                // The same checks are repeated right before the flag is set.
                if (!page.initialized && page.selectedPosition < page.currentPage) {
                    page.initialized = true;
                    long requestInitiatedTime = System.currentTimeMillis();
                    if (token != null) {
                        int selectedPosition = page.selectedPosition;
                        FavPageCallback callback = new FavPageCallback(page, requestInitiatedTime);
                        // Requests 15 items starting at selectedPosition and passes the request's
                        // start time to the callback.
                        RemoteApi.fetchFavoritePage(token, selectedPosition, 15, callback);
                    }
                }
            }
        }
    }

    public FavScrollListener(ManageFavPage page) {
        super();
        this.page = page;
    }


}
