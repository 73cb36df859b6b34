/*
 * One-shot pre-draw hook that measures where the camera preview ends and hands that position to a
 * GuidelineLayoutListener on the page's root ConstraintLayout.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class PreviewLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    public final CameraPage page;
    public PreviewLayoutListener(CameraPage page){
        this.page = page;
    }

    @Override
    public boolean onPreDraw() {
        int[] position = new int[2];
        page.previewView.getLocationOnScreen(position);
        int previewViewY = position[1];
        // Divides the preview's bottom edge by the parent height. For example, screen y 200 plus
        // height 1200 in a 2000 px parent gives 0.7.
        float guidelinePercent = (float) (previewViewY + page.previewView.getHeight() )/ ((ViewGroup)page.previewView.getParent()).getHeight();
        ConstraintLayout parentBox = page.findViewById(R.id.camerapage_parentbox);
        ConstraintSet constraintSet = new ConstraintSet();
        parentBox.getViewTreeObserver().addOnPreDrawListener(
                new GuidelineLayoutListener(parentBox,guidelinePercent,constraintSet));
        // Removing itself makes the measurement run once, and returning true lets this frame draw.
        page.previewView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
