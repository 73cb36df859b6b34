/*
 * Passes tab changes to SearchDetailFragment.applyTabStyle with true for the tab being selected
 * and false for the tab losing selection; reselecting a tab changes nothing.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

public final class SearchTabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final SearchDetailFragment owner;

    public SearchTabSelectionListener(SearchDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        SearchDetailFragment.applyTabStyle(this.owner, tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        SearchDetailFragment.applyTabStyle(this.owner, tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}
