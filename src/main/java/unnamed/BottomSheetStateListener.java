/*
 * Bridges a BottomSheetBehavior to the fragment that created it, and holds that fragment for as
 * long as the callback lives.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Passes every state change of the sheet to its fragment; sliding is ignored.
 */
public final class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
    public final FindIdeaBottomSheetFragment owner;

    public BottomSheetStateListener(FindIdeaBottomSheetFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(@NonNull View bottomSheet, int newState) {
        owner.onSheetStateChanged(newState);
    }

    /**
     * The slide offset is dropped, so the fragment hears only of state changes through this
     * listener and never of the sheet's position.
     */
    @Override
    public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
