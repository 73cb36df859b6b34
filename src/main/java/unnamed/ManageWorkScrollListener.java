/*
 * Tunes the ManageMyWorkPage grid while it scrolls and starts paging. During a drag, Glide's
 * default requests are limited to the cache, and the limit is lifted when scrolling stops. On each
 * downward scroll the item view cache is sized from page.pageNumber. When fewer than ten items
 * remain past the visible ones, a next-page request is sent with the page's token and
 * selectedPosition, guarded by page.initialized.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import site.zallavo.smartcamera.pages.ManageMyWorkPage;

public final class ManageWorkScrollListener extends RecyclerView.OnScrollListener {
    public final ManageMyWorkPage page;

    public ManageWorkScrollListener(ManageMyWorkPage page) {
        super();
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        ManageMyWorkPage page = this.page;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            RequestOptions options = new RequestOptions().onlyRetrieveFromCache(true);
            Glide.with(page).applyDefaultRequestOptions(options);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RequestOptions options = new RequestOptions().onlyRetrieveFromCache(false);
            Glide.with(page).applyDefaultRequestOptions(options);
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            // Per-event dy divided by 16; this exceeds 3000 only when dy is above 48000 px, and
            // only then is the view cache set to twice pageNumber.
            float scrollSpeed = (float) Math.abs(dy) / 16;
            ManageMyWorkPage page = this.page;
            int pageSize = page.pageNumber;
            if (pageSize != 0) {
                if (scrollSpeed > 3000.0F) {
                    recyclerView.setItemViewCacheSize(pageSize * 2);
                } else {
                    recyclerView.setItemViewCacheSize(pageSize);
                }
            }

            int totalItemCount = page.gridLayoutManager.getItemCount();
            int visibleItemCount = page.gridLayoutManager.getChildCount();
            int firstVisibleItemPosition = page.gridLayoutManager.findFirstVisibleItemPosition();
            // Load the next page once fewer than ten items remain below the visible ones
            boolean nearEnd = totalItemCount - (visibleItemCount + firstVisibleItemPosition) <= 9;
            // nearEnd example: 40 items with 12 visible starting at position 20 leaves 40 - 32 = 8
            // ≤ 9, so it is true. A request also needs initialized false and selectedPosition not
            // -1 and below currentPage.
            if (!page.initialized && page.selectedPosition < page.currentPage && page.selectedPosition != -1 && nearEnd) {
                String token = page.token;
                if (!page.initialized && page.selectedPosition < page.currentPage) {
                    // The flag is set before the request, so further scroll events do not send
                    // duplicates. MyWorkPageCallback receives the request time.
                    page.initialized = true;
                    long requestTime = System.currentTimeMillis();
                    if (token != null) {
                        int position = page.selectedPosition;
                        MyWorkPageCallback callback = new MyWorkPageCallback(page, requestTime);
                        RemoteApi.fetchUserTemplatesWithoutImages(token, position, callback);
                    }

                }
            }
        }

    }
}
