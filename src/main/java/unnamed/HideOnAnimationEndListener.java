/*
 * Sets the given view to GONE once an animation ends, so a view that was animated out stops taking
 * up layout space.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    public final View targetView;

    public HideOnAnimationEndListener(View view) {
        super();
        targetView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        targetView.setVisibility(View.GONE);
    }
}
