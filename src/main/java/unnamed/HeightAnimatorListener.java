/*
 * Applies each animated value as the target view's layout height. Both modes do exactly the same
 * thing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;

    public final View view;
    public HeightAnimatorListener(View view,int mode){
        this.mode = mode;
        this.view = view;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation){
        switch (this.mode){
            case 0:{
                // The cast needs an Integer value, as produced by ValueAnimator.ofInt. A float
                // animator would fail here.
                int height = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = height;
                // Changing the params alone does not resize the view until a layout pass is
                // requested.
                view.requestLayout();
                break;
            }
            default:{
                int height = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = height;
                view.requestLayout();
                break;
            }
        }
    }
}
