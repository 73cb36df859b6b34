/*
 * Scroll listener for the favourites list. It forwards scroll events to a Glide
 * RecyclerViewPreloader and lowers request priority while the user drags, restoring it at idle.
 * When a rightward scroll nears the end of the list, it starts the next page fetch.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

public final class PreloadScrollListener extends RecyclerView.OnScrollListener {
    public final FavoriteFragment fragment;
    public final RecyclerViewPreloader preloader;

    public PreloadScrollListener(FavoriteFragment fragment, RecyclerViewPreloader preloader) {
        this.fragment = fragment;
        this.preloader = preloader;
    }


    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        preloader.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            FavoriteFragment.setRequestPriority(fragment, false);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            FavoriteFragment.setRequestPriority(fragment, true);
        }
    }


    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Returning here also skips preloader.onScrolled for leftward or zero horizontal motion.
        if (dx <= 0) return;  // 只在向右滑动时检查

        int totalItemCount = fragment.layoutManager.getItemCount();
        int visibleItemCount = fragment.layoutManager.getChildCount();
        int firstVisibleItemPosition = fragment.layoutManager.findFirstVisibleItemPosition();

        // More items load only when no load is running, total is below offset and is not -1, and
        // at most 6 items remain past the visible ones. For example, 20 items with first visible
        // 12 and 3 visible leave 20-15 = 5, so a load starts.
        boolean shouldLoadMore = !fragment.loading && (fragment.total < fragment.offset) && (fragment.total != -1) &&
            (totalItemCount - (firstVisibleItemPosition + visibleItemCount) <= 6);

        preloader.onScrolled(recyclerView, dx, dy);  // 预加载处理

        if (shouldLoadMore) {
            FavoriteFragment target = this.fragment;
            String token = target.token;
            // 加锁防止重复发起加载
            synchronized (target) {
                if (target.loading || target.total >= target.offset) {
                    return;
                }
                target.loading = true;
            }
            Object api = RemoteApi.JSON_TYPE;
            target.getContext();
            // Requests 6 items starting at index total; the result goes to a PhotoListCallback for
            // this fragment.
            RemoteApi.fetchFavoritePage(token, target.total, 6, new PhotoListCallback(target));
        }
    }
}
