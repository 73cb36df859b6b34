package unnamed;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout of the history list, then posts the two-line collapse
 * (MiscActionRunnable action 15). It removes itself, so later layouts, such as the expanded list,
 * are not collapsed again.
 */
public final class SearchHistoryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SearchHistoryFragment fragment;

    public SearchHistoryLayoutListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        fragment.historyRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.historyRecycler.post(new MiscActionRunnable(this, 15));
    }
}
