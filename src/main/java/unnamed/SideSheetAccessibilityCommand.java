/*
 * An accessibility action that moves a side sheet to a fixed state and always reports the action
 * as handled.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetAccessibilityCommand implements AccessibilityViewCommand {

    public final SideSheetBehavior behavior;
    public final int state;

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        // The command arguments are ignored; the target state is fixed at construction.
        behavior.setState(state);
        return true;
    }

    public SideSheetAccessibilityCommand(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

}
