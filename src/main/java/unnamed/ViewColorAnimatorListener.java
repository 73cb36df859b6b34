package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * Applies the animated color. Kind 0 colors the tab bar of a MainPageFragment, kind 5 the text of
 * a TextView, and any other kind the background of the given view.
 */
public final class ViewColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int id;
    public final Object target;

    public ViewColorAnimatorListener(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int currentColor = (int) animation.getAnimatedValue();
        switch (this.id) {
            case 0:
                ((MainPageFragment) target).tabLayout.setBackgroundColor(currentColor);
                break;
            case 5:
                ((TextView) target).setTextColor(currentColor);
                break;
            default:
                ((View) target).setBackgroundColor(currentColor);
                break;
        }
    }
}
