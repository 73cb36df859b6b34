/*
 * Full-height bottom sheet holding a pager of idea pages, a photo page, a works page and a
 * placeholder page, linked to a TabLayout. On expand or collapse, onSheetStateChanged shows or
 * hides the back button. On expand it also stops the camera page's background work and may log
 * open events. It then asks the visible page to scroll, reposting itself while that page has no
 * view yet. Dismissing restarts the camera page's work and may log close events. onDestroyView
 * drops the pager, tab and page references, and scrollSheetContent returns early when viewPager is
 * null.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.EventEnum;
import site.zallavo.smartcamera.pages.CameraPage;

public class FindIdeaBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set on expansion and cleared once the close events are logged in onDismiss, so close events
     * are sent only after the sheet has been expanded.
     */
    public boolean shouldLogEvent;
    public FloatCallbacks parentHost;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public ImageView backButton;
    public int tabIndex;
    public View rootView;
    public FirstPageFragment photoFragment;
    public FindIdeaWorksFragment videoFragment;

    /**
     * Reads which page is visible and, if its view exists, posts a scroll with a preset value
     * chosen by sheet state and page; otherwise it reposts itself through ScrollRetryRunnable
     * after 50 ms.
     */
    public final void scrollSheetContent(int targetState, int retryCount) {
        if(viewPager == null) return;

        int currentItem = viewPager.getCurrentItem();

        boolean isPhotoReady = photoFragment != null && photoFragment.getView() != null;
        boolean isVideoReady = videoFragment != null && videoFragment.getView() != null;

        // Readiness is checked only for the visible page: item 0 needs the photo page's view, and
        // every other item needs the works page's view.
        boolean isReady = currentItem == 0 ? isPhotoReady : isVideoReady;

        if(!isReady) {
            // the page's view is not created yet: retry a limited number of times
            if(retryCount < 20) {
                // The retry is posted only while retryCount is below 20, and it is handed the
                // current count.
                viewPager.postDelayed(new ScrollRetryRunnable(this, targetState, retryCount), 50);
            }
            return;
        }

        // Expanded uses 0.780 for the photo page or 0.8600 for the works page, and collapsed uses
        // 0.5210 or 0.6102; other states and the third page scroll nothing.
        if(targetState == BottomSheetBehavior.STATE_EXPANDED) {
            if(currentItem == 0 && photoFragment != null) {
                photoFragment.postWhenReady(0.780f);
            }else if(currentItem == 1 && videoFragment != null) {
                videoFragment.postScroll(0.8600f);
            }

        }else if(targetState == BottomSheetBehavior.STATE_COLLAPSED) {
            if(currentItem == 0 && photoFragment != null) {
                photoFragment.postWhenReady(0.5210f);
            }else if(currentItem == 1 && videoFragment != null) {
                videoFragment.postScroll(0.6102f);
            }
        }
    }

    public final void onSheetStateChanged(int targetState) {
        // The back button is visible only when expanded and hidden when collapsed; other states
        // leave it as it is.
        if(targetState == BottomSheetBehavior.STATE_EXPANDED) {
            this.shouldLogEvent = true;
            backButton.setVisibility(View.VISIBLE);

        }else if(targetState == BottomSheetBehavior.STATE_COLLAPSED) {
            backButton.setVisibility(View.GONE);
        }

        if(this.parentHost != null) {
            CameraPage parent = this.parentHost.page;
            // A state of 0 is recorded in lastFocusMode; expansion logs the two open events only
            // while lastFocusMode is 0 and then stores the expanded state, so repeat expansions
            // log nothing until a 0 state resets it.
            if(targetState == 0) {
                parent.lastFocusMode = targetState;
            }
            if(targetState == BottomSheetBehavior.STATE_EXPANDED) {
                // Expansion also clears the page's resumed flag and stops its background work,
                // which onDismiss restarts.
                parent.resumed = false;
                if(parent.lastFocusMode == 0) {
                    EventTracker.track(parent.getApplicationContext(), EventEnum.PHOTOGRAPH_0101, null);
                    EventTracker.track(parent.getApplicationContext(), EventEnum.INSPIRATION_0202, null);
                    parent.lastFocusMode = BottomSheetBehavior.STATE_EXPANDED;
                }
                parent.isFinishing();
                parent.stopBackgroundWork();
            }
        }

        scrollSheetContent(targetState, 0);
    }

    /**
     * Tabs without a custom view get a centred TextView carrying the tab's text; the selected tab
     * is bold in the selected colour and the others are normal weight. The method returns early
     * without a context because the colours are resolved from it.
     */
    public final void styleTab(TabLayout.Tab tab, boolean isSelected) {
        if(this.getContext() == null) return;

        View customView = tab.getCustomView();
        if(customView == null) {
            TextView textView = new TextView(this.getContext());
            customView = textView;
            textView.setText(tab.getText());
            textView.setGravity(Gravity.CENTER);
        }

        if(customView instanceof TextView) {
            ((TextView)customView).setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView)customView).setTextColor(
                    ContextCompat.getColor(this.getContext(),
                            isSelected ? R.color.selected_text_color : R.color.unselected_text_color));
        }

        tab.setCustomView(customView);
    }

    @Override
    public final int getTheme() {
        return R.style.Theme_App_BottomSheetDialogNoRounded;
    }

    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.back) {
            this.dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same no-rounded theme is set here and returned by getTheme, so the dialog created in
        // onCreateDialog is built with it.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_App_BottomSheetDialogNoRounded);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ((BottomSheetDialog)dialog).setOnShowListener(new BottomSheetShowListener(this));
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.find_idea_page, container, false);
        FragmentActivity activity = this.getActivity();
        // The second setSystemUiVisibility call replaces the flags set by the first; the status
        // bar is made transparent between the two calls.
        activity.getWindow().getDecorView().setSystemUiVisibility(1280);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        activity.getWindow().getDecorView().setSystemUiVisibility(9216);

        this.backButton = this.rootView.findViewById(R.id.back);
        this.backButton.setVisibility(View.INVISIBLE);
        this.backButton.setOnClickListener(this);
        this.tabLayout = this.rootView.findViewById(R.id.tl_tab);
        this.tabLayout.addOnTabSelectedListener(new IdeaSheetTabSelectionListener(this));

        this.viewPager = this.rootView.findViewById(R.id.viewpager);
        // The pager saves no state and the adapter below prevents state restoration, so pages are
        // built fresh rather than restored.
        this.viewPager.setSaveEnabled(false);

        if(this.getActivity() != null) {
            FindIdeaPagerAdapter adapter = new FindIdeaPagerAdapter(this);

            adapter.firstFragment = new FirstPageFragment();
            adapter.secondFragment = new FindIdeaWorksFragment();
            adapter.thirdFragment = new PlaceholderFragment();
            this.viewPager.setAdapter(adapter);

            adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
            // With three pages, an offscreen limit of 2 keeps all of them alive once created,
            // whichever page is visible.
            this.viewPager.setOffscreenPageLimit(2);

            // The mediator builds one tab per adapter page; attach has to come after setAdapter,
            // since the mediator reads the adapter when attaching.
            new TabLayoutMediator(this.tabLayout, this.viewPager, new CameraSurfaceHandler(this, adapter)).attach();
            this.viewPager.registerOnPageChangeCallback(new TabPageChangeCallback(this));

            this.tabLayout.setBackgroundResource(R.color.tab_bg);
            this.tabLayout.setTabRippleColorResource(R.color.tab_bg);

            // Styles each tab the mediator created according to its current selection.
            if(this.tabLayout != null) {
                int i;
                for(i = 0; true; ++i) {
                    if(i >= this.tabLayout.getTabCount()) {
                        break;
                    }

                    TabLayout.Tab tab = this.tabLayout.getTabAt(i);
                    if(tab != null) {
                        this.styleTab(tab, tab.isSelected());
                    }
                }
            }

            // Posted rather than run directly, so it runs after onCreateView has returned;
            // onViewCreated posts the same runnable type with 0.
            this.rootView.post(new ResetStateRunnable(this, 1));
        }

        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears references to the pager, tabs and pages destroyed with the view; tabIndex goes
        // back to 0.
        this.tabIndex = 0;
        this.photoFragment = null;
        this.videoFragment = null;
        this.viewPager = null;
        this.tabLayout = null;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.getActivity() instanceof CameraPage) {
            CameraPage cameraPage = (CameraPage)this.getActivity();
            // Work restarts only if the camera page is not finishing; when a templateUri is set,
            // rescanPending is also cleared and aiEnabled set.
            if(!cameraPage.isFinishing()) {
                cameraPage.startBackgroundWork();
                if(cameraPage.templateUri != null) {
                    cameraPage.rescanPending = false;
                    cameraPage.aiEnabled = true;
                }
            }

            // Close events are sent once per expansion, because shouldLogEvent is cleared right
            // after.
            if(this.shouldLogEvent) {
                EventTracker.track(this.getContext(), EventEnum.PHOTOGRAPH_0100, null);
                EventTracker.track(this.getContext(), EventEnum.INSPIRATION_0203, null);
                this.shouldLogEvent = false;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            // Looks up the Material bottom sheet container and stretches its height to match the
            // parent, giving a full-height sheet.
            View bottomSheetView = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheetView != null) {
                BottomSheetBehavior sheet = BottomSheetBehavior.from(bottomSheetView);
                ViewGroup.LayoutParams layoutParams = bottomSheetView.getLayoutParams();
                if(layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomSheetView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new ResetStateRunnable(this, 0));
    }
}
