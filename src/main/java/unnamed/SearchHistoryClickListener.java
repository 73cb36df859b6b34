/*
 * When a history row is tapped, takes the keyword at the row's captured position, puts it into
 * SearchPage's search field and starts a search.
 */
package unnamed;

import android.view.View;

import site.zallavo.smartcamera.pages.SearchPage;

public final class SearchHistoryClickListener implements View.OnClickListener {
    public final SearchHistoryAdapter owner;
    /**
     * The position is fixed when the listener is created. If the history list changes afterwards,
     * it can name a different entry or fall outside the list.
     */
    public final int position;

    public SearchHistoryClickListener(SearchHistoryAdapter searchHistoryAdapter, int position) {
        this.owner = searchHistoryAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SearchHistoryAdapter searchHistoryAdapter = this.owner;
        SearchHistoryFragment searchHistoryFragment = searchHistoryAdapter.fragment;
        // Nothing happens when the adapter has no fragment or the fragment's activity is not a
        // SearchPage.
        if (searchHistoryFragment != null) {
            String keyword = (String) searchHistoryFragment.history.get(this.position);
            if (searchHistoryFragment.getActivity() instanceof SearchPage) {
                SearchPage searchPage = (SearchPage) searchHistoryFragment.getActivity();
                searchPage.searchEditText.setText(keyword);
                searchPage.performSearch();
            }
        }
    }
}
