/*
 * ViewPager2 adapter with two pages that builds a new fragment each time a position is requested.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Page 0 is the works list tied to worksHost, and page 1 is the favorites list tied to
 * favoritesHost.
 */
public final class ProfilePagerAdapter extends FragmentStateAdapter {
    public ProfileFragment worksHost;
    public ProfileFragment favoritesHost;

    public ProfilePagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final Fragment createFragment(int position) {

        // Case 1 has no body, so it leaves the switch and builds the FavoritesFragment below;
        // positions other than 0 and 1 return a PlaceholderFragment.
        switch (position) {
            default: {
                return new PlaceholderFragment();
            }
            case 0: {
                ProfileFragment profileFragment = this.worksHost;
                MyWorksFragment myWorksFragment = new MyWorksFragment();
                // The works page starts with an empty list, no known pages, nextPage -1 and
                // nothing loading.
                myWorksFragment.works = new ArrayList();
                myWorksFragment.pageCount = 0;
                myWorksFragment.nextPage = -1;
                myWorksFragment.loading = false;
                myWorksFragment.contentFragment = profileFragment;
                return myWorksFragment;
            }
            case 1:
        }
        FavoritesFragment favoritesFragment = new FavoritesFragment();
        favoritesFragment.host = this.favoritesHost;
        return favoritesFragment;
    }

    @Override
    public final int getItemCount() {
        // ViewPager2 requests only positions below this count, so only 0 and 1.
        return 2;
    }
}
