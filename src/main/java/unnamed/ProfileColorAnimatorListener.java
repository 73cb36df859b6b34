/*
 * Paints each frame of a color animation onto one view of the owning ProfileFragment. An id of 0
 * colors the view pager background, and any other id colors the tab layout. The animator must
 * produce Integer values, or the cast in onAnimationUpdate fails.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class ProfileColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int id;

    public final ProfileFragment owner;
    public ProfileColorAnimatorListener(ProfileFragment owner,int id){
        this.id = id;
        this.owner = owner;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation){
        switch (this.id){
            case 0:{
                int currentColor = (int) animation.getAnimatedValue();
                owner.viewPager.setBackgroundColor(currentColor);
                break;
            }
            default:{
                int currentColor = (int) animation.getAnimatedValue();
                owner.tabLayout.setBackgroundColor(currentColor);
                break;
            }
        }
    }
}
