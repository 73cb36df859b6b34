/*
 * Reacts to tab page changes in a FindIdeaBottomSheetFragment by updating its sheet state and,
 * when enabled, recording an analytics event.
 */
package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import site.zallavo.smartcamera.javabean.EventEnum;

public final class TabPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final FindIdeaBottomSheetFragment owner;

    public TabPageChangeCallback(FindIdeaBottomSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // This passes the owner's stored tabIndex, not the newly selected position.
        owner.onSheetStateChanged(owner.tabIndex);
        // Page 1 records one event and every other page records the other, but only while
        // shouldLogEvent is set.
        if (owner.shouldLogEvent) {
            if (position == 1)
                EventTracker.track(owner.getContext(), EventEnum.INSPIRATION_0203, null);
            else EventTracker.track(owner.getContext(), EventEnum.INSPIRATION_0202, null);
        }
    }
}
