/*
 * Hosts the main screen: a tab bar that switches between a first-page fragment and a profile
 * fragment, a tab box that opens the camera for logged-in users, and a progress overlay for
 * deletions. onCreateView builds the child fragments, restores login state from preferences,
 * starts the favorites fetch and creates the main-thread handler. onDestroyView later clears that
 * handler. MainTabSelectListener swaps the visible child using the fragments array and
 * currentFragment kept here. Login checks combine the shared "UserPrefs" file with a per-user file
 * held in userPrefs.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.MyPage;

public class MainPageFragment extends Fragment implements View.OnClickListener
{
    /**
     * Created at the end of onCreateView and nulled in onDestroyView, so scheduling outside that
     * window does nothing.
     */
    public Handler handler;

    /**
     * Indexed by tab position; onCreateView fills only slots 0 and 2.
     */
    public Fragment[] fragments;
    public Fragment currentFragment;
    /**
     * Cleared on the first view creation, so the first page is shown by that path only once per
     * instance.
     */
    public boolean firstShow = true;
    public TabLayout tabLayout;
    public ProgressBar deleteProgress;
    public View blockerView;
    public TextView deleteProgressText;
    public SharedPreferences userPrefs;
    public ChatTaskHandler chatTaskHandler;
    public ActivityResultLauncher permissionLauncher;
    public SharedPreferences globalPrefs;
    /**
     * Set when the 3000 ms post is made and never reset in this class. scheduleDelayedTask and
     * onResume share it, so together they post at most once per instance.
     */
    public boolean delayedTaskPosted = false;

    /**
     * The flag is set only when a handler exists, so a call made while the view is gone can still
     * post later.
     */
    public final void scheduleDelayedTask() {
        if (isAdded() && !isDetached() && this.getActivity() != null && !this.delayedTaskPosted) {
            if (this.handler != null) {
                this.delayedTaskPosted = true;
                this.handler.postDelayed(null, 3000L);
            }

        }
    }

    /**
     * All three views come from onCreateView, so this must not run before the view exists. They
     * are always switched together.
     */
    public final void setDeleteProgressHidden(boolean hidden) {
        if (!hidden) {
            this.deleteProgress.setVisibility(View.VISIBLE);
            this.deleteProgressText.setVisibility(View.VISIBLE);
            this.blockerView.setVisibility(View.VISIBLE);
        } else {
            this.deleteProgress.setVisibility(View.GONE);
            this.deleteProgressText.setVisibility(View.GONE);
            this.blockerView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onClick(View view) {
        // Only clicks on the camera tab box are handled.
        if (view.getId() == R.id.mainpage_tabicon1box) {
            SharedPreferences accountPrefs = this.getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            accountPrefs.getString("userID", null);
            accountPrefs.getString("token", null);
            accountPrefs.getString("userID", null);

            if (accountPrefs.getString("userID", null) != null) {
                accountPrefs.getString("userID", null);
                Context context = this.getContext();
                String userId = accountPrefs.getString("userID", null);
                // The per-user file is picked from the stored userID: userID 42 opens
                // "user_prefs_42", while the text "null" falls back to "default_prefs".
                if (userId != null && !userId.equals("null")) {
                    this.userPrefs = context.getSharedPreferences("user_prefs_" + userId, Context.MODE_PRIVATE);
                } else {
                    this.userPrefs = context.getSharedPreferences("default_prefs", Context.MODE_PRIVATE);
                }
            }

            // Logged in: open the camera, otherwise let the profile page handle it
            SharedPreferences prefs = this.userPrefs;
            // The camera opens only when the per-user file has a token. The shared token may be
            // absent, but a stored text of "null" counts as logged out and sends the click to the
            // profile fragment's login.
            if (prefs != null && prefs.getString("token", null) != null
                    && (accountPrefs.getString("token", null) == null || !accountPrefs.getString("token", null).equals("null"))) {
                Intent intent = new Intent(this.getContext(), CameraPage.class);
                // If a camera page is already in the task, the activities above it are closed
                // instead of a new copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return;
            }

            // Looked up by the tag onCreateView used; nothing happens if no fragment has that tag.
            ProfileFragment profileFragment = (ProfileFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
            if (profileFragment != null) {
                profileFragment.launchLogin();
            }
        }
    }

    /**
     * The start color is the tab bar's current color when it is a plain ColorDrawable, otherwise
     * the resource color. The end color is read again after the change. When the resource differs
     * by configuration, the bar fades to the new color over 300 ms.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Drawable background = this.tabLayout.getBackground();
        int startColor;
        Context context;
        if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            startColor = colorDrawable.getColor();
        } else {
            context = this.getContext();
            startColor = ContextCompat.getColor(context, R.color.main_tab_bg);
        }

        context = this.getContext();
        int endColor = ContextCompat.getColor(context, R.color.main_tab_bg);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(new ViewColorAnimatorListener(this, 0));
        valueAnimator.start();
    }

    /**
     * The launcher must be registered here, before the fragment is started. PageResultHandler
     * action 5 receives the permission results.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.permissionLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new PageResultHandler(this, 5));

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mainpage_content, container, false);
        this.tabLayout = contentView.findViewById(R.id.tab);

        // Slot 1 is left null, so selecting tab 1 changes nothing in MainTabSelectListener.
        Fragment[] fragmentsArray = new Fragment[3];
        fragmentsArray[0] = new FirstPageFragment();
        fragmentsArray[2] = new ProfileFragment();
        this.fragments = fragmentsArray;

        FragmentManager fm = this.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Both fragments are added under tags that other code looks up. A recreated view first
        // removes the ones an earlier view added, so each tag names one fragment, and shows the new
        // first page. The profile is hidden at once so only the first page shows.
        if (fm.findFragmentByTag("FRAGMENT_0_TAG") != null) {
            ft = ft.remove(fm.findFragmentByTag("FRAGMENT_0_TAG")).remove(fm.findFragmentByTag("FRAGMENT_2_TAG"));
            this.currentFragment = this.fragments[0];
        }
        ft = ft.add(R.id.fl_container, this.fragments[0], "FRAGMENT_0_TAG");
        ft = ft.add(R.id.fl_container, this.fragments[2], "FRAGMENT_2_TAG");
        ft = ft.hide(this.fragments[2]);
        ft.commit();

        // currentFragment is set here only on this instance's first view creation.
        if (this.firstShow) {
            this.firstShow = false;
            this.currentFragment = this.fragments[0];
            // This runs in its own transaction, committed after the one above; both run in commit
            // order.
            this.getActivity().getSupportFragmentManager().beginTransaction().show(this.currentFragment).commit();
        }

        // Assumes the layout defines at least two tabs; tab 1 gets a custom view.
        TabLayout.Tab tab1 = this.tabLayout.getTabAt(1);
        View tabView = LayoutInflater.from(this.getContext()).inflate(R.layout.mainpage_tabicon2, this.tabLayout, false);
        tab1.setCustomView(tabView);

        // This box's id is the one onClick checks for.
        LinearLayout tabBox = contentView.findViewById(R.id.mainpage_tabicon1box);
        tabBox.setOnClickListener(this);

        this.tabLayout.addOnTabSelectedListener(new MainTabSelectListener(this));
        this.globalPrefs = this.getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

        // Replaces userPrefs with whatever PrefsHelper loads, which may be null.
        SharedPreferences preferences = new PrefsHelper(this.getContext()).loadPrefs();
        this.userPrefs = preferences;

        // The user counts as logged out when there is no per-user file, the file has no token, or
        // the shared token is the text "null". In that case a hosting MyPage gets a DrawerRunnable
        // after 10 ms, and the profile fragment is reset with a null login.
        if (preferences == null || preferences.getString("token", null) == null
                || this.globalPrefs.getString("token", null) != null && this.globalPrefs.getString("token", null).equals("null")) {
            if (this.getActivity() instanceof MyPage) {
                MyPage activity = (MyPage) this.getActivity();
                new Handler().postDelayed(new DrawerRunnable(activity, 0), 10L);
            }

            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            ProfileFragment profileFragment = (ProfileFragment) fragmentManager.findFragmentByTag("FRAGMENT_2_TAG");

            if (profileFragment != null) {
                profileFragment.applyLoginState(null);
            }
        }

        SharedPreferences prefs = this.userPrefs;
        if (prefs != null) {
            String token = prefs.getString("token", null);
            // The chat handler is created once per instance, and only when a userID is stored.
            if (this.chatTaskHandler == null) {
                String userId = this.userPrefs.getString("userID", null);
                if (userId != null) {
                    this.chatTaskHandler = new ChatTaskHandler(this.getContext(), userId);
                }
            }

            // When a token exists, all favorites are fetched, with results going to a PrefsHelper
            // built from this fragment and action 2.
            if (token != null) {
                Object client = RemoteApi.client;
                this.getContext();
                PrefsHelper prefsHelper = new PrefsHelper(this, 2);
                RemoteApi.fetchAllFavorites(token, prefsHelper);
            }
        }

        this.deleteProgress = contentView.findViewById(R.id.delete_progress);
        this.deleteProgressText = contentView.findViewById(R.id.delete_progress_text);
        this.blockerView = contentView.findViewById(R.id.blocker_view);

        // Created last, so no delayed post can be scheduled before the setup above has run.
        this.handler = new Handler(Looper.getMainLooper());

        return contentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Handler mainHandler = this.handler;
        if (mainHandler != null) {
            // A null token removes every pending callback and message. The field is then nulled,
            // so posts are skipped until the next onCreateView.
            mainHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Makes the same one-time post as scheduleDelayedTask, sharing its flag but without the
        // attachment checks.
        if (!this.delayedTaskPosted) {
            if (this.handler != null) {
                this.delayedTaskPosted = true;
                this.handler.postDelayed(null, 3000L);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getContext() != null) {
            Context context = this.getContext();
            // Notification channels exist only from API 26, so older devices skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationHelper.createChannel();
                NotificationHelper.applyDescription(channel);
                NotificationManager manager = ContextCompat.getSystemService(context, NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
        }

        // This uses a separate main-thread Handler, so onDestroyView does not cancel the
        // ActionRunnable posted here.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(this, 5), 500L);
    }
}
