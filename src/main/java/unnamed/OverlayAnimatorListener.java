/*
 * Finishes the overlay's snap animation. On a normal end it marks the overlay stable and locked,
 * starts a 400 ms pulse for the check icon when one exists, shows a composition hint and redraws.
 * A cancel only clears the animating flag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import site.zallavo.smartcamera.custom_components.OverlayView;

public final class OverlayAnimatorListener implements Animator.AnimatorListener {

    public final OverlayView overlay;
    // Android calls onAnimationEnd after onAnimationCancel too; a cancelled snap does not lock.
    private boolean cancelled;

    public OverlayAnimatorListener(OverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        overlay.animating = false;
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        // The flag is never cleared, so once one run is cancelled, a reused instance ignores every
        // later end.
        if (cancelled) {
            return;
        }
        overlay.stable = true;
        overlay.animating = false;
        overlay.locked = true;
        if (overlay.checkBitmap != null) {
            overlay.iconVisible = true;
            // The icon starts fully transparent at half scale, and the pulse's 0 to 1 progress is
            // fed to OverlayAnimatorUpdater.
            overlay.overlayAlpha = 0.f;
            overlay.overlayScale = 0.5f;
            overlay.pulseAnimator = ValueAnimator.ofFloat(0.f, 1.f);
            overlay.pulseAnimator.setDuration(400);
            overlay.pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            overlay.pulseAnimator.addUpdateListener(new OverlayAnimatorUpdater(overlay));
            overlay.pulseAnimator.start();
        }
        if (overlay.hintListener != null) {
            overlay.hintListener.showHint("构图完美，可以开始调整姿势");
        }
        // Redraws so that the new flags and icon state show without waiting for another draw.
        overlay.invalidate();
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {

    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {

    }
}
