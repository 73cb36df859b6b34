/*
 * Once a BottomSheetDialog is shown, attaches a BottomSheetStateListener for the owning fragment
 * to the dialog's sheet. The sheet is found by the Material library's design_bottom_sheet id. If
 * the dialog has no such view, nothing is attached.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public BottomSheetShowListener(FindIdeaBottomSheetFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onShow(DialogInterface d) {
        BottomSheetDialog dialog = (BottomSheetDialog) d;
        
        FrameLayout bottomSheet = null;
        bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // from throws if the view is not governed by a BottomSheetBehavior.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(new BottomSheetStateListener(owner));
        }

    }

    public final FindIdeaBottomSheetFragment owner;
}
