/*
 * When ProfileFragment's pager settles, reloads the current tab and sets the visibility of the
 * host's manage text. Page 1 uses the fragment tagged "f1" as a FavoritesFragment. Every other
 * page uses "f0" as a MyWorksFragment, and both are looked up in the activity's fragment manager.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerPageListener extends ViewPager2.OnPageChangeCallback {
    public final ProfileFragment host;

    public ViewPagerPageListener(ProfileFragment host) {
        super();
        this.host = host;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Work happens only once the pager is idle and the host is resumed; intermediate scroll
        // states are ignored.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            ProfileFragment host = this.host;
            int currentItem = host.viewPager.getCurrentItem();
            if (host.isResumed()) {
                Fragment fragment;
                if (currentItem == 1) {
                    // If the tag finds no fragment, or one of another type, nothing is reloaded
                    // and the manage text is left as it was.
                    fragment = host.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
                    if (fragment instanceof FavoritesFragment) {
                        FavoritesFragment favoritesFragment = (FavoritesFragment) fragment;
                        // A load already pending is not started again. The manage text shows only
                        // when the favorites list is non-empty, even while its load is pending.
                        if (!favoritesFragment.pending) {
                            favoritesFragment.loadPhotos();
                        }

                        host.setManageTextVisible(!favoritesFragment.photoList.isEmpty());
                        return;
                    }
                } else {
                    fragment = host.getActivity().getSupportFragmentManager().findFragmentByTag("f0");
                    if (fragment instanceof MyWorksFragment) {
                        MyWorksFragment workFragment = (MyWorksFragment) fragment;
                        if (!workFragment.refreshing) {
                            workFragment.loadWorks();
                        }

                        // For works, the manage text is hidden exactly when the list holds one
                        // entry; this check runs even when a refresh skips the reload.
                        host.setManageTextVisible(workFragment.works.size() != 1);
                        return;
                    }
                }

            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        this.host.isResumed();
    }
}
