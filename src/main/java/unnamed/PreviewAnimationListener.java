/*
 * On every frame of a ValueAnimator, repositions the CameraPage voice bubble while the voice
 * assistant view is visible. While that view is hidden, the frames change nothing on screen.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import site.zallavo.smartcamera.pages.CameraPage;

public final class PreviewAnimationListener implements ValueAnimator.AnimatorUpdateListener {

   public final View target;
   public final CameraPage page;
    public PreviewAnimationListener(CameraPage page, View target) {
        this.page = page;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The animated value must be an Integer, as ValueAnimator.ofInt produces, or this cast
        // throws.
        int animatedValue = (int) animation.getAnimatedValue();
        int[] previewLocation = new int[2];
        target.getLocationOnScreen(previewLocation);
        if (page.voiceAssistantView.getVisibility() == View.VISIBLE) {
            page.positionVoiceBubble();
        }

    }
}
