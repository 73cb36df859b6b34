/*
 * When run, reads the view holder at adapter position 0 of the MyPhotosFragment held in the
 * helper's `target` and keeps its filter image as the fragment's `headerImage`.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class DelayedHolderUpdater implements Runnable {
    public final PrefsHelper owner;

    public DelayedHolderUpdater(PrefsHelper prefsHelper) {
        this.owner = prefsHelper;
    }

    @Override
    public final void run() {
        PrefsHelper prefsHelper = this.owner;
        MyPhotosFragment myPhotosFragment = (MyPhotosFragment) prefsHelper.target;
        // This returns null when position 0 is not laid out yet. The instanceof test then fails
        // and `headerImage` keeps its previous value.
        RecyclerView.ViewHolder firstHolder = myPhotosFragment.recyclerView.findViewHolderForAdapterPosition(0);
        if (firstHolder != null && (firstHolder instanceof FilterViewHolder)) {
            myPhotosFragment.headerImage = ((FilterViewHolder) firstHolder).filterImage;
        }
    }
}
