/*
 * Sizes a RecyclerView's item view cache from the scroll distance in each callback, using the
 * fragment's spanCount.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/*
 * 滚动监听器：继承RecyclerView.OnScrollListener，根据滚动速度调整列表的 item 缓存数量。
 */
public final class ScrollCacheListener extends RecyclerView.OnScrollListener {

    //==============================================================
    public final FavoritesFragment fragment;//所属页面，提供每行列数

    /**
     * 滚动监听器的构造方法：传入所属页面
     *
     */
    public ScrollCacheListener(FavoritesFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        //按每帧约 16ms 估算滚动速度
        float currentUpVy = Math.abs(dy) / 16.0f;

        // The threshold needs |dy| above 48000 px in a single callback. With spanCount 3, the
        // cache is then 6, and otherwise 3.
        if ( currentUpVy> 3000f) {

            recyclerView.setItemViewCacheSize(fragment.spanCount * 2);
        } else {

            recyclerView.setItemViewCacheSize(fragment.spanCount );
        }
    }


}
