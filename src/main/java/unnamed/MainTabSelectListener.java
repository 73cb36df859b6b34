/*
 * Switches the main page's visible child fragment when a tab is selected. It hides the current
 * fragment and shows the one stored at the tab's position in MainPageFragment.fragments.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public final class MainTabSelectListener implements TabLayout.OnTabSelectedListener
{
    public final MainPageFragment mainPage;

    public MainTabSelectListener(MainPageFragment mainPage)
    {
        this.mainPage = mainPage;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = this.mainPage.fragments[0];
                break;
            case 1:
                fragment = this.mainPage.fragments[1];
                break;
            case 2:
                fragment = this.mainPage.fragments[2];
                break;
        }

        // Positions above 2 and empty slots give null and change nothing; selecting the fragment
        // already shown is also skipped.
        if (fragment != null && fragment != this.mainPage.currentFragment) {
            // commitNow applies the swap before returning, so currentFragment is updated only
            // after the new fragment is shown.
            this.mainPage.getActivity().getSupportFragmentManager().beginTransaction().hide(this.mainPage.currentFragment).show(fragment).commitNow();
            this.mainPage.currentFragment = fragment;
        }

    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
