/*
 * Forwards tab changes to the fragment for restyling: a selected tab is styled as active, an
 * unselected one as inactive, and reselecting does nothing.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

public final class FragmentTabListener implements TabLayout.OnTabSelectedListener {
    public final ProfileFragment fragment;

    public FragmentTabListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        this.fragment.styleTab(tab, true);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        this.fragment.styleTab(tab, false);
    }
}
