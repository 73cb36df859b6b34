/*
 * When an animation on the camera fragment ends, hides the fragment's AI help and template views.
 * If the host activity is the camera page, it then switches that page into camera mode, passing
 * the mode stored at construction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import site.zallavo.smartcamera.pages.CameraPage;

public final class HideViewsAnimatorListener extends AnimatorListenerAdapter {
    public final CameraFragment owner;
    public final int mode;

    public HideViewsAnimatorListener(CameraFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.owner.aiHelp.setVisibility(View.GONE);
        this.owner.myTemplate.setVisibility(View.GONE);
        if (this.owner.getActivity() instanceof CameraPage) {
            ((CameraPage) this.owner.getActivity()).setCameraMode(true, this.mode);
        }
    }
}
