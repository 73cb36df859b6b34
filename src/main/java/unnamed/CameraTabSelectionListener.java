/*
 * Turns tab taps on the camera page into actions. The third tab clears the photo fragment's list,
 * logs an event, opens MyPage through the page's result launcher, and moves the selection back to
 * the second tab. The first tab logs an event and shows the idea bottom sheet, on both selection
 * and reselection. Selecting the second tab triggers nothing in this listener.
 */
package unnamed;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import site.zallavo.smartcamera.javabean.EventEnum;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.MyPage;

public final class CameraTabSelectionListener implements TabLayout.OnTabSelectedListener {
        public final CameraPage page;

        public CameraTabSelectionListener(CameraPage page) {
            this.page = page;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();

                        if (position == 2) {
                                            // The fragment is looked up by tag and may be absent.
                                            // In that case only the event and navigation steps
                                            // run.
                                            MyPhotosFragment fragment = (MyPhotosFragment) this.page.getSupportFragmentManager().findFragmentByTag("Camera_FRAGMENT_3_TAG");
                if (fragment != null) {
                    fragment.photos.clear();
                    fragment.adapter.notifyDataSetChanged();
                }

                                            EventTracker.track(this.page.getApplicationContext(), EventEnum.PHOTOGRAPH_0101, null);
                                            Intent intent = new Intent(this.page, MyPage.class);
                                            this.page.resultLauncher.launch(intent);
                // Selecting tab 1 fires onTabSelected again with position 1, which matches neither
                // branch. The third tab therefore acts as a button and never stays selected.
                this.page.tabLayout.getTabAt(1).select();
            } else if (position == 0) {
                                            EventTracker.track(this.page.getApplicationContext(), EventEnum.INSPIRATION_0201, null);
                                            this.page.findIdeaSheet.show(this.page.getSupportFragmentManager(), this.page.findIdeaSheet.getTag());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
                    }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
                        // Tab 0 stays selected once chosen, so a repeat tap arrives here rather
                        // than in onTabSelected and shows the sheet again.
                        if (position == 0) {
                                            EventTracker.track(this.page.getApplicationContext(), EventEnum.INSPIRATION_0201, null);
                                            this.page.findIdeaSheet.show(this.page.getSupportFragmentManager(), this.page.findIdeaSheet.getTag());
            }

        }
    }
