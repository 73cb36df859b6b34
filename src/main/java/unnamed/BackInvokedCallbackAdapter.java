/*
 * Forwards the platform's back-invoked callback to one of three handler kinds chosen by `mode`.
 * Mode 0 calls a Material back handler, mode 1 a Kotlin Function0, and any other mode a Runnable.
 * `target` must match the mode or the cast throws.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

import com.google.android.material.motion.MaterialBackHandler;

import kotlin.jvm.functions.Function0;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
    public final int mode;
    public final Object target;

    public BackInvokedCallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void onBackInvoked() {
        switch (this.mode) {
            case 0:
                ((MaterialBackHandler) this.target).handleBackInvoked();
                return;
            case 1:
                ((Function0) this.target).invoke();
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }
}
