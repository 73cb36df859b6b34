/*
 * Each frame writes into the overlay's own animRect in place rather than allocating a new RectF,
 * then invalidates so the overlay redraws with the new edges. All four edges are computed from the
 * same animated fraction.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import site.zallavo.smartcamera.custom_components.OverlayView;

/**
 * Interpolates OverlayView's animated rectangle between fromRect and toRect
 * and redraws the view on every animation frame.
 */
public final class RectAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final OverlayView overlayView;
    public final RectF fromRect;
    public final RectF toRect;

    public RectAnimatorListener(OverlayView overlayView, RectF fromRect, RectF toRect) {
        this.overlayView = overlayView;
        this.fromRect    = fromRect;
        this.toRect      = toRect;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The fraction has already passed through the animator's interpolator, so overshooting
        // interpolators can give values outside 0 to 1.
        float fraction = animation.getAnimatedFraction();
        OverlayView view = this.overlayView;
        RectF rect = view.animRect;
        rect.left   = StringUtils.lerp(this.toRect.left,   this.fromRect.left,   fraction, this.fromRect.left);
        rect.top    = StringUtils.lerp(this.toRect.top,    this.fromRect.top,    fraction, this.fromRect.top);
        rect.right  = StringUtils.lerp(this.toRect.right,  this.fromRect.right,  fraction, this.fromRect.right);
        rect.bottom = StringUtils.lerp(this.toRect.bottom, this.fromRect.bottom, fraction, this.fromRect.bottom);
        view.invalidate();
    }
}
