/*
 * Handles tab changes on the camera page's mode tab bar. Any reselection, and selection of any tab
 * other than the first, goes to CameraPage.switchTab. Selecting tab 0 while the page's tabHidden
 * flag is set restores the photo fragment's controls. It turns off the AI help selection and
 * floating view, then animates the camera button, AI help, template and album controls back to
 * their resting places. Finally it swaps the visible fragment and clears tabHidden.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.lzf.easyfloat.EasyFloat;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final CameraPage page;

    public CameraTabSelectedListener(CameraPage page) {
        super();
        this.page = page;
    }

    @Override  // com.google.android.material.tabs.TabLayout$BaseOnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
        // Reselection always goes through switchTab, including for tab 0, unlike onTabSelected.
        CameraPage.switchTab(this.page, tab.getPosition());
    }

    @Override  // com.google.android.material.tabs.TabLayout$BaseOnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab tab) {
        tab.getPosition();
        int position = tab.getPosition();
        CameraPage page = this.page;
        // Tab 0 does work only while tabHidden is set; selecting it with tabHidden false changes
        // nothing.
        if(position == 0) {
            if(page.tabHidden) {
                // The photo fragment is found by tag; if it is absent, the animations and fragment
                // swap are skipped, but the state reset below still runs.
                CameraFragment fragment = (CameraFragment)page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_0_TAG");
                if(fragment != null) {
                    fragment.aiHelp.setSelected(false);
                    if(fragment.getActivity() instanceof CameraPage) {
                        CameraPage parent = (CameraPage)fragment.getActivity();
                        parent.aiHelpIcon.setSelected(false);
                        // The floating AI help view is only looked up when the page reports it was
                        // created, and is then hidden and marked not shown.
                        if(parent.aiHelpCreated) {
                            EasyFloat.getFloatView("TAG_AI_HELP").setVisibility(View.GONE);
                            parent.aiHelpShown = false;
                        }
                    }

                    TabLayout tabLayout = fragment.rootView.findViewById(R.id.tabLayout);
                    ConstraintLayout album = fragment.rootView.findViewById(R.id.album);
                    // Offsets are fractions of the button container's height: for a 1000 px
                    // container the camera button starts 370 px low, AI help 383 px and the
                    // template 374 px, each sliding up to 0.
                    float cameraButtonOffset = ((View)fragment.cameraButton.getParent()).getHeight() * 0.37f;
                    float aiHelpOffset = ((View)fragment.cameraButton.getParent()).getHeight() * 0.383f;
                    float templateOffset = ((View)fragment.cameraButton.getParent()).getHeight() * 0.374f;
                    ((View)fragment.cameraButton.getParent()).getHeight();
                    // The camera button grows from half to full size while sliding up over 230 ms;
                    // the other controls slide and fade in over a shorter 120 ms.
                    ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(fragment.cameraButton, "scaleX", new float[]{0.5f, 1.0f});
                    ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(fragment.cameraButton, "scaleY", new float[]{0.5f, 1.0f});
                    ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(fragment.cameraButton, "translationY", new float[]{cameraButtonOffset, 0.0f});
                    TextView textView1 = fragment.rootView.findViewById(R.id.text1);
                    TextView textView2 = fragment.rootView.findViewById(R.id.text2);
                    ObjectAnimator animatorAiLayoutTranslationY = ObjectAnimator.ofFloat(fragment.aiHelp, "translationY", new float[]{aiHelpOffset, 0.0f});
                    ObjectAnimator animatorLayout = ObjectAnimator.ofFloat(fragment.myTemplate, "translationY", new float[]{templateOffset, 0.0f});
                    // The album starts a fixed 110 px below its place rather than at a
                    // height-based offset.
                    ObjectAnimator animatorAlbumLayoutTranslationY = ObjectAnimator.ofFloat(album, "translationY", new float[]{110.0f, 0.0f});
                    ObjectAnimator animatorText1Alpha = ObjectAnimator.ofFloat(textView1, "alpha", new float[]{0.0f, 1.0f});
                    ObjectAnimator animatorText2Alpha = ObjectAnimator.ofFloat(textView2, "alpha", new float[]{0.0f, 1.0f});
                    AnimatorSet fadeInAnimators = new AnimatorSet();
                    fadeInAnimators.playTogether(animatorAiLayoutTranslationY, animatorLayout, animatorAlbumLayoutTranslationY, animatorText1Alpha, animatorText2Alpha);
                    AnimatorSet moveToBottomRightAnimators = new AnimatorSet();
                    moveToBottomRightAnimators.playTogether(animatorScaleX, animatorScaleY, animatorTranslationY);
                    moveToBottomRightAnimators.setDuration(230L);
                    fadeInAnimators.setDuration(120L);
                    fadeInAnimators.addListener(new ViewAnimationListener(fragment, album, 2));
                    // Both sets are started back to back, so the fade-in and the camera button
                    // move play at the same time.
                    fadeInAnimators.start();
                    moveToBottomRightAnimators.start();
                    page.findViewById(R.id.my_template_text_box).setVisibility(View.GONE);
                    // The swap needs a known current fragment; commitNow applies it at once, so
                    // currentFragment is updated in step with what is shown.
                    if(page.currentFragment != null) {
                        FragmentManager fragmentManager = page.getSupportFragmentManager();
                        fragmentManager.beginTransaction().hide(page.currentFragment).show(fragment).commitNow();
                        page.currentFragment = fragment;
                    }
                }

                // currentFragment is set to the first mode fragment even when the tagged fragment
                // was not found.
                page.currentFragment = page.modeFragments[0];
                page.tabHidden = false;
            }
        }
        else {
            CameraPage.switchTab(page, tab.getPosition());
        }
    }

    @Override  // com.google.android.material.tabs.TabLayout$BaseOnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
