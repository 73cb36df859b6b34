package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAccessibilityCommand implements AccessibilityViewCommand {

    public final SideSheetBehavior behavior;
    public final int baseline;

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        behavior.setState(baseline);
        return true;
    }

    public SideSheetAccessibilityCommand(SideSheetBehavior callback, int level) {
        this.behavior = callback;
        this.baseline = level;
    }

}
