/*
 * Forwards tab switches in the idea sheet to the owner's styleTab, with true for the new tab and
 * false for the old one.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Restyles tabs when the selection changes. Reselecting a tab keeps its current style.
 */
public final class IdeaSheetTabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final FindIdeaBottomSheetFragment owner;

    public IdeaSheetTabSelectionListener(FindIdeaBottomSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // This runs alongside onTabSelected on each switch, so both tabs are restyled.
        owner.styleTab(tab, false);
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        owner.styleTab(tab, true);
    }
}
