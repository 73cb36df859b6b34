/*
 * Runs the drawer panel of MyPage. Every button and link calls the single onClick, which starts
 * another page, opens a policy bottom sheet, opens or closes the notice and account sections, or
 * handles login, logout and account cancellation. Login state is judged by the login button's
 * current label. toggleSection animates a section and returns its new state, which onClick stores
 * in noticeExpanded or accountExpanded. Cancelling an account goes through a confirmation dialog
 * whose confirm button is a ClearAccountListener holding the saved login preferences.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.AboutPage;
import site.zallavo.smartcamera.pages.AccountSecurityPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.ProblemPage;

public class MainDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Main-looper handler, used only to post hideLoginTipAction.
     */
    public Handler handler;
    public RemoteApi apiClient;
    public PrefsHelper loginHelper;
    public Button loginButton, noticeSetButton, aboutUsButton, accountButton, cancelAccountButton;
    public ConstraintLayout noticeSetBox, accountBox;
    public ImageView loginTipView;
    public View rootView;
    public boolean noticeExpanded = false;
    public boolean accountExpanded = false;
    /**
     * Built once around this fragment with mode 6; the cancel-account branch posts it 2 s after
     * showing the login tip.
     */
    public final ActionRunnable hideLoginTipAction = new ActionRunnable(this, 6);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view fields are assigned here and stay null until the view exists. The click
        // listeners are also set here, so onClick cannot run before them.
        rootView = inflater.inflate(R.layout.fragment_mainpage_drawer, container, false);
        handler = new Handler(Looper.getMainLooper());
        apiClient = new RemoteApi();
        loginHelper = new PrefsHelper(getContext());

        loginButton = rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        noticeSetButton = rootView.findViewById(R.id.notice_set_button);
        noticeSetBox = rootView.findViewById(R.id.notice_set_box);
        accountBox = rootView.findViewById(R.id.account_box);
        aboutUsButton = rootView.findViewById(R.id.about_us_button);

        accountButton = rootView.findViewById(R.id.account_button);
        accountButton.setOnClickListener(this);

        cancelAccountButton = rootView.findViewById(R.id.cancel_account_button);
        cancelAccountButton.setOnClickListener(this);
        rootView.findViewById(R.id.account_security_button).setOnClickListener(this);

        noticeSetButton.setOnClickListener(this);
        aboutUsButton.setOnClickListener(this);

        TextView privacyPolicyText = rootView.findViewById(R.id.privacy_policy);
        privacyPolicyText.setOnClickListener(this);

        TextView userAgreementText = rootView.findViewById(R.id.user_agreement);
        userAgreementText.setOnClickListener(this);
        rootView.findViewById(R.id.btn_problem).setOnClickListener(this);
        loginTipView = rootView.findViewById(R.id.login_tip);

        return rootView;
    }

    /**
     * Returns the new expanded state: false after starting a collapse, true after starting an
     * expansion. The method keeps no state itself, so the caller must store the result and pass it
     * back next time.
     */
    public final boolean toggleSection(View content, Button button, boolean isExpanded) {
        if (isExpanded) {
            // Collapse
            button.setBackgroundResource(R.color.button_unpressed_background); // Non-pressed color

            Drawable downSword = ContextCompat.getDrawable(getContext(), R.drawable.down_sword);
            if (downSword != null) {
                downSword.setBounds(0, 0, downSword.getIntrinsicWidth(), downSword.getIntrinsicHeight());
                button.setCompoundDrawables(null, null, downSword, null); // Update icon
            }

            // Animates from the current laid-out height to 0 over 300 ms; HeightAnimatorListener
            // receives each value and HideOnAnimationEndListener runs when the animation ends.
            ValueAnimator animator = ValueAnimator.ofInt(content.getHeight(), 0);
            animator.setDuration(300); // Animation duration in milliseconds
            animator.addUpdateListener(new HeightAnimatorListener(content, 0));
            animator.addListener(new HideOnAnimationEndListener(content));
            animator.start();
            return false;
        } else {
            // Expand
            Drawable upSword = ContextCompat.getDrawable(getContext(), R.drawable.up_sword);
            if (upSword != null) {
                upSword.setBounds(0, 0, upSword.getIntrinsicWidth(), upSword.getIntrinsicHeight());
                button.setCompoundDrawables(null, null, upSword, null); // Update icon
            }
            // Measure the wrapped height, then start from zero height and animate towards it
            content.setVisibility(View.GONE);
            content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Measures with the parent's exact width and unlimited height to get the wrapped
            // height. The parent must already have a width, because a width of 0 would measure the
            // content at zero width.
            content.measure(
                    View.MeasureSpec.makeMeasureSpec(((View) content.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int targetHeight = content.getMeasuredHeight();
            // Height 0 and INVISIBLE keep the section taking no space. targetHeight goes to a
            // UiUpdateRunnable (mode 2) posted to the view's message queue after the layout
            // request.
            content.getLayoutParams().height = 0;
            content.setVisibility(View.INVISIBLE);
            content.requestLayout();
            content.post(new UiUpdateRunnable(content, targetHeight, 2));
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // Only acts when the host activity is MyPage; with any other host the tap does
            // nothing.
            if (getActivity() instanceof MyPage) {
                MyPage myPage = (MyPage) getActivity();
                // If the label equals this literal, the content fragment is refreshed. With any
                // other label, the ProfileFragment tagged "content_fra" is logged out if it is
                // found.
                if (loginButton.getText().equals("登录")) {
                    myPage.refreshContentFragment();
                } else{
                    ProfileFragment profileFragment = (ProfileFragment) myPage.getSupportFragmentManager().findFragmentByTag("content_fra");
                    if (profileFragment != null) {
                        profileFragment.logout();
                    }
                }
            }
        } else if (view.getId() == R.id.btn_problem) {
            Intent intent = new Intent(getContext(), ProblemPage.class);
            startActivity(intent);
        } else if (view.getId() == R.id.notice_set_button) {
            // Toggle notice_set_box visibility
            noticeExpanded = toggleSection(noticeSetBox, noticeSetButton, noticeExpanded);
        } else if (view.getId() == R.id.about_us_button) {
            // Open AboutPage
            Intent intent = new Intent(getContext(), AboutPage.class);
            startActivity(intent);
        } else if (view.getId() == R.id.account_security_button) {
            startActivity(new Intent(getContext(), AccountSecurityPage.class));
        } else if (view.getId() == R.id.account_button) {
            accountExpanded = toggleSection(accountBox, accountButton, accountExpanded);
        }else if (view.getId() == R.id.cancel_account_button) {
            // Same label test as the login button: with the literal label the login tip is shown
            // for 2 s instead of the cancellation dialog.
            if (loginButton.getText().equals("登录")){
                loginTipView.setVisibility(View.VISIBLE);
                handler.postDelayed(hideLoginTipAction, 2000);
            } else{
                cancelAccount();
            }
        } else if (view.getId() == R.id.privacy_policy) {
            if(getActivity() != null){
                // Each tap builds a new sheet with its own fixed document address; nothing is
                // shown when the fragment has no activity.
                PrivacySheetFragment sheet = new PrivacySheetFragment("https://docs.example/privacy-policy");
                sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
            }
        } else if (view.getId() == R.id.user_agreement) {
            if(getActivity() != null){
                PrivacySheetFragment sheet = new PrivacySheetFragment("https://docs.example/user-agreement");
                sheet.show(getActivity().getSupportFragmentManager(), sheet.getTag());
            }
        }
    }


    private void cancelAccount() {
        // The preferences are captured here for ClearAccountListener before the dialog exists, so
        // confirming acts on this instance.
        SharedPreferences preferences = loginHelper.loadPrefs();
        Context context = getContext();
        ClearAccountListener onConfirm = new ClearAccountListener(this, preferences);

        // The cast assumes the fragment's context is an Activity; the dialog is skipped when there
        // is no context or the activity is finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("注销账号")
                    .setMessage("确认是否要注销账号？");

            builder.setPositiveButton("确定", onConfirm);
            // Cancel is handled by DismissClickListener mode 1.
            builder.setNegativeButton("取消", new DismissClickListener(1));

            // Any exception from building or showing the dialog is printed and swallowed, so
            // cancellation simply does not start.
            try {
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
