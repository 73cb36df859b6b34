/*
 * SavedStateProvider that saves one of two owners, selected by code. Code 0 treats the owner as a
 * ComponentActivity whose activity-result registry writes into a new Bundle, and any other code
 * treats it as a SavedStateHandle whose own provider builds the bundle.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateSaver implements SavedStateRegistry.SavedStateProvider {
    public final int code;
    public final Object owner;

    public SavedStateSaver(Object owner, int code) {
        this.code = code;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState () {
        switch (this.code) {
            case 0:
                Bundle outState = new Bundle();
                ((ComponentActivity)this.owner).getActivityResultRegistry().onSaveInstanceState(outState);
                return outState;
            default:
                // The owner's type must match the code, or the cast throws ClassCastException.
                return ((SavedStateHandle)this.owner).savedStateProvider().saveState();
        }
    }
}
