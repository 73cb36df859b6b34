/*
 * Reacts to the start and end of camera-page animations; mode chooses the behavior and the type
 * that target must have. Modes 0 and 1 cast target to CameraPage. They set its animating flag at
 * start and clear it at end, showing or hiding views and close buttons. Any other mode casts
 * target to CameraFragment and acts only at end: it shows the fragment's controls and resets the
 * page's camera mode.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class ViewAnimationListener extends AnimatorListenerAdapter {
    public final int mode;

    public final Object target; // 页面或 CameraFragment，视 mode 而定
    public final View view;

    @Override
    public void onAnimationStart(Animator animation) {
        CameraPage page;
        switch (mode) {
            case 0:
                super.onAnimationStart(animation);
                page = (CameraPage) target;
                page.animating = true;
                // Alpha is set to 0 before the view becomes visible, so it does not appear at full
                // opacity before the animation runs.
                view.setAlpha(0);
                view.setVisibility(View.VISIBLE);
                page.findViewById(R.id.close_btn_large).setVisibility(View.VISIBLE);
                break;
            case 1:
                super.onAnimationStart(animation);
                page = (CameraPage) target;
                page.animating = true;
                view.setAlpha(0);
                // Unlike mode 0, mode 1 only makes the view transparent; templateImage is the view
                // that becomes visible.
                page.templateImage.setVisibility(View.VISIBLE);
                page.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
                break;
            default:
                super.onAnimationStart(animation);
                break;
        }

    }

    // 动画结束后清除 animating 状态并调整视图
    @Override
    public final void onAnimationEnd(Animator animation) {
        CameraPage cameraTarget;
        switch (mode) {
            case 0:
                super.onAnimationEnd(animation);
                cameraTarget = (CameraPage) target;
                cameraTarget.animating = false;
                // Mode 0 end hides the template image and the small close button, which mode 1
                // start shows.
                cameraTarget.templateImage.setVisibility(View.GONE);
                cameraTarget.findViewById(R.id.close_btn).setVisibility(View.GONE);
                break;
            case 1:
                super.onAnimationEnd(animation);
                cameraTarget = (CameraPage) target;
                cameraTarget.animating = false;
                // Mode 1 end hides the view and the large close button, which mode 0 start shows.
                view.setVisibility(View.GONE);
                cameraTarget.findViewById(R.id.close_btn_large).setVisibility(View.GONE);
                break;
            default:
                // In other modes the start does nothing more than the base class, and at end
                // target must be a CameraFragment or the cast throws.
                CameraFragment fragmentTarget = (CameraFragment) target;
                fragmentTarget.aiHelp.setVisibility(View.VISIBLE);
                fragmentTarget.myTemplate.setVisibility(View.VISIBLE);
                ((ConstraintLayout) view).setVisibility(View.VISIBLE);


                // Only a CameraPage host has its camera mode reset, with false and 0.
                if (fragmentTarget.getActivity() instanceof CameraPage) {
                    ((CameraPage) fragmentTarget.getActivity()).setCameraMode(false, 0);
                }
                break;
        }
    }

    public ViewAnimationListener(Object target, View view, int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.view = view;
    }
}
