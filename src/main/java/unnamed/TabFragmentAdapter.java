/*
 * Supplies three fragments to a ViewPager2: the "all", "latest" and "hottest" search tabs, at
 * positions 0, 1 and 2. Each created fragment is recorded by position.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

public final class TabFragmentAdapter extends FragmentStateAdapter {
    /**
     * Keys are page positions. If a page is created again, the map keeps only the newest fragment
     * for that position.
     */
    public final HashMap fragmentCache = new HashMap();

    public TabFragmentAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SearchAllTabFragment();
                break;
            case 1:
                fragment = new SearchLatestTabFragment();
                break;
            case 2:
                fragment = new SearchHottestTabFragment();
                break;
            default:
                fragment = new PlaceholderFragment();
                break;
        }
        // The fragment is cached before it is returned, so the map always holds the instance
        // handed to the pager.
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        // The count of 3 means createFragment is asked only for positions 0 to 2.
        return 3;
    }
}
