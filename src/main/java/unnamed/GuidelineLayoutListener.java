/*
 * Works as a one-shot pre-draw hook. The constraint set is cloned from the live layout, so every
 * other constraint is kept and only the guideline percent changes before it is applied back.
 */
package unnamed;

import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import site.zallavo.smartcamera.R;

/**
 * Moves the bottomBarTopGuide guideline to the given percent once the layout
 * has a height, then stops listening.
 */
public final class GuidelineLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    public final ConstraintLayout constraintLayout;
    public final float guidelinePercent;
    public final ConstraintSet constraintSet;

    public GuidelineLayoutListener(ConstraintLayout layout, float percent, ConstraintSet set) {
        this.constraintLayout  = layout;
        this.guidelinePercent  = percent;
        this.constraintSet     = set;
    }

    @Override
    public boolean onPreDraw() {
        ConstraintLayout layout = this.constraintLayout;
        // Removed before the height check, so with a height of 0 the guideline is never moved and
        // the listener does not run again.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        if (layout.getHeight() > 0) {
            ConstraintSet set = this.constraintSet;
            // clone copies the layout's current constraints; applying a set that was not cloned
            // would replace them with whatever the set held before.
            set.clone(layout);
            set.setGuidelinePercent(R.id.bottomBarTopGuide, this.guidelinePercent);
            set.applyTo(layout);
            layout.requestLayout();
        }
        // Returning true lets the current frame draw; the new guideline takes effect through the
        // requested layout pass.
        return true;
    }
}
