/*
 * Drives an overlay's appear animation from the animator's fraction. The first half fades the
 * overlay in and the second half changes its scale. Every frame ends with a redraw.
 */
package unnamed;

import android.animation.ValueAnimator;

import site.zallavo.smartcamera.custom_components.OverlayView;

public final class OverlayAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final OverlayView overlay;

    public OverlayAnimatorUpdater(OverlayView overlay) {
        this.overlay = overlay;
    }

    // 前半段更新透明度，后半段分三段更新缩放
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float t = animation.getAnimatedFraction();
        OverlayView overlay = this.overlay;

        float scale, alpha;
        // Each frame changes only one property: alpha keeps its last value during the scale phase,
        // and scale is left alone during the fade.
        if (t < 0.5f) {
            // 透明度 0 --> 1
            alpha = t / 0.5f;
            overlay.overlayAlpha = alpha;
        } else {
            // relT maps the second half onto 0 to 1; t of 0.75 gives relT 0.5.
            float relT = (t - 0.5f) / 0.5f;
            if (relT < 0.3f) {
                // 扩张到 1.10f
                scale = relT * 1.2f + 0.5f;
            } else if (relT < 0.6f) {
                // 收缩到 0.95f
                scale = 1.1f - (relT - 0.3f) * 0.5f;
            } else {
                scale = StringUtils.lerp(relT, 0.6f, 0.125f, 0.95f);
            }
            overlay.overlayScale = scale;
        }

        overlay.invalidate(); // 重绘
    }
}
