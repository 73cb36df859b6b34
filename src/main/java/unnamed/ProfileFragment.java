/*
 * Drives a profile screen whose views switch between a logged-in state and a logged-out state,
 * based on SharedPreferences. The logged-in state shows a username, an avatar, a photo count and a
 * manage link; the logged-out state shows a login prompt. onCreateView loads the session prefs,
 * inspects the stored token's expiry, and then either logs out or asks RemoteApi to refresh the
 * token. It also registers the four result launchers that onClick uses to open the login, edit and
 * manage screens. onViewCreated attaches a ViewPager2 with works and favorites pages to the tab
 * bar, and onConfigurationChanged animates the backgrounds and tab text to the colors the new
 * configuration resolves. Most methods share rootView, tabLayout and sessionPrefs, so they depend
 * on onCreateView having run first.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.EventEnum;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.ManageFavPage;
import site.zallavo.smartcamera.pages.ManageMyWorkPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.UserMessageEditPage;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Registered in onCreateView with ProfileResultHandler code 3 and launched by the
     * usermessage_edit click; it is null until onCreateView has run.
     */
    public ActivityResultLauncher<Intent> editProfileLauncher;
    public ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Assigned in onCreateView after the first applyLoginState call; it points at the same
     * R.id.personalImage view that other methods look up by id.
     */
    public ImageView personalImageView;
    /**
     * Loaded through PrefsHelper in onCreateView and may be null there; logout sets it back to
     * null, which is why most readers check it before use.
     */
    public SharedPreferences sessionPrefs;
    /**
     * Backed by the private "UserPrefs" file; logout clears every key in it.
     */
    public SharedPreferences userPrefsStore;

    public RemoteApi apiClient;
    /**
     * Only assigned in onCreateView, from the "token" key; it stays null when sessionPrefs is null
     * or lacks the key.
     */
    public String token;
    /**
     * Expiry in seconds since the epoch, read from the token payload's "exp" field; it stays 0
     * when no usable token exists.
     */
    public long tokenExpiry;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public View rootView;

    public TextView usernameView;
    /**
     * updatePhotoCount swaps the first run of digits in this text for the stored count; logout
     * resets it to this same text.
     */
    public String photoCountTemplate = "您已拍下了 0 张照片";

    public ActivityResultLauncher<Intent> manageWorkLauncher;
    public ActivityResultLauncher<Intent> manageFavLauncher;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Each block below re-resolves a color resource under the new configuration and animates
        // from the color currently shown to that color over 300 ms. A background that is not a
        // ColorDrawable is treated as already matching, so no animation runs for it.
        super.onConfigurationChanged(newConfig);
        ((TextView) rootView.findViewById(R.id.click_login_text)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        ((TextView) rootView.findViewById(R.id.login_username)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));


        // The ViewPager2 is looked up again from rootView, so this method does not depend on
        // onViewCreated having stored it.
        viewPager = rootView.findViewById(R.id.viewpager);
        Drawable currentBackground = viewPager.getBackground();
        int currentColor = ContextCompat.getColor(getContext(), R.color.pure_bg);

        if (currentBackground instanceof ColorDrawable) {
            currentColor = ((ColorDrawable) currentBackground).getColor();
        }

        int newColor = ContextCompat.getColor(getContext(), R.color.pure_bg);
        if (currentColor != newColor) {
            // ArgbEvaluator interpolates each channel separately, so the fade passes through
            // blended colors rather than stepping; the listener gets code 0 to tell which target
            // it updates.
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, newColor);
            colorAnimator.setDuration(300);
            colorAnimator.addUpdateListener(
                    new ProfileColorAnimatorListener(this, 0)
            );
            colorAnimator.start();
        }

        LinearLayout linearLayout = rootView.findViewById(R.id.myPageBg);
        Drawable linearLayoutDrawable = linearLayout.getBackground();
        int currentColorLinearlayout = ContextCompat.getColor(getContext(), R.color.pure_bg);
        if (linearLayoutDrawable instanceof ColorDrawable) {
            currentColorLinearlayout = ((ColorDrawable) linearLayoutDrawable).getColor();
        }
        int newLinearLayoutColor = ContextCompat.getColor(getContext(), R.color.pure_bg);
        if (currentColorLinearlayout != newLinearLayoutColor) {
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColorLinearlayout, newLinearLayoutColor);
            colorAnimator.setDuration(300);
            colorAnimator.addUpdateListener(
                    new ViewColorAnimatorListener(linearLayout, 3)
            );
            colorAnimator.start();
        }

        ConstraintLayout constraintLayout = rootView.findViewById(R.id.mainPageContent);
        Drawable constraintLayoutDrawable = constraintLayout.getBackground();
        int currentColorConstraintlayout = ContextCompat.getColor(getContext(), R.color.pure_bg);
        if (constraintLayoutDrawable instanceof ColorDrawable) {
            currentColorConstraintlayout = ((ColorDrawable) constraintLayoutDrawable).getColor();
        }
        int newConstraintLayoutColor = ContextCompat.getColor(getContext(), R.color.pure_bg);
        if (currentColorConstraintlayout != newConstraintLayoutColor) {
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColorConstraintlayout, newConstraintLayoutColor);
            colorAnimator.setDuration(300);
            colorAnimator.addUpdateListener(
                    new ViewColorAnimatorListener(constraintLayout, 4)
            );
            colorAnimator.start();
        }


        // tabLayout is assigned in onCreateView. onViewCreated sets its background from a color
        // resource, which normally yields the ColorDrawable read here.
        Drawable tabLayoutDrawable = tabLayout.getBackground();
        int tabCurrentColor;
        if (tabLayoutDrawable instanceof ColorDrawable) {
            tabCurrentColor = ((ColorDrawable) tabLayoutDrawable).getColor();
        } else {
            tabCurrentColor = ContextCompat.getColor(getContext(), R.color.tab_bg);
        }

        int tabTargetColor = ContextCompat.getColor(getContext(), R.color.tab_bg);

        if (tabCurrentColor != tabTargetColor) {
            ValueAnimator tabColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), tabCurrentColor, tabTargetColor);
            tabColorAnimator.setDuration(300);
            tabColorAnimator.addUpdateListener(
                    new ProfileColorAnimatorListener(this,1)
            );
            tabColorAnimator.start();
        }

        // 获取选中和未选中的目标颜色
        int selectedColor = ContextCompat.getColor(getContext(), R.color.selected_text_color);
        int unselectedColor = ContextCompat.getColor(getContext(), R.color.unselected_text_color);

        // Only tabs whose custom view is a TextView are touched, which is the kind styleTab
        // installs; other tabs keep their old colors.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tabTextView = (TextView) customView;
                    int currentTextColor = tabTextView.getCurrentTextColor();
                    int targetTextColor = tab.isSelected() ? selectedColor : unselectedColor;

                    // Weight switches at once instead of animating, because a typeface has no
                    // in-between value.
                    tabTextView.setTypeface(null, tab.isSelected() ? Typeface.BOLD : Typeface.NORMAL);

                    // Animation runs only when the colors differ; otherwise the target color is
                    // applied directly.
                    if (currentTextColor != targetTextColor) {
                        ValueAnimator textColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentTextColor, targetTextColor);
                        textColorAnimator.setDuration(300);
                        textColorAnimator.addUpdateListener(
                                new ViewColorAnimatorListener(tabTextView, 5)
                        );
                        textColorAnimator.start();
                    } else {
                        tabTextView.setTextColor(targetTextColor);
                    }
                }
            }
        }
    }
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public final void onClick(View view) {
        // Clicks are dispatched by view id. Each launcher used here is registered in onCreateView,
        // so these branches assume the view was created first.
        if (view.getId() == R.id.click_login_box) {
            Intent goLoginIntent = new Intent(requireContext(), LoginPage.class);
            loginLauncher.launch(goLoginIntent); // 使用新的方法来启动并处理返回结果
        } else if (view.getId() == R.id.moreicon) {
            // The drawer is opened only when the host is a MyPage, because that activity owns the
            // drawerLayout; an already open drawer is left alone.
            if (getActivity() instanceof MyPage) {
                MyPage activity = (MyPage) getActivity();
                // 检查抽屉是否已经打开，若未打开则启动打开动画
                if (!activity.drawerLayout.isDrawerOpen(Gravity.END)) {
                    activity.drawerLayout.openDrawer(Gravity.END);
                }
            }
        } else if (view.getId() == R.id.usermessage_edit) {

            Intent intent = new Intent(requireContext(), UserMessageEditPage.class);

            Bundle bundle = new Bundle();
            // sessionPrefs is read without a null check, so this branch expects saved session
            // prefs. Missing keys forward the literal defaults "token" and "null" as ordinary
            // strings.
            String conToken = sessionPrefs.getString("token", "token");
            String conName = sessionPrefs.getString("username", "null");
            String conID = sessionPrefs.getString("userID", "null");
            String conImage = sessionPrefs.getString("personalImage", "null");
            bundle.putString("token", conToken);
            bundle.putString("name", conName);
            bundle.putString("id", conID);
            bundle.putString("image", conImage);

            intent.putExtras(bundle);

            editProfileLauncher.launch(intent);
        } else if (view.getId() == R.id.manage_text) {
            // Position 0 is the works tab and position 1 the favorites tab, following the order
            // the tabs are added in onCreateView; any other position starts nothing.
            int selectedTabPosition = tabLayout.getSelectedTabPosition();

            if (selectedTabPosition == 0) {
                Intent launchIntent = new Intent(requireContext(), ManageMyWorkPage.class);
                manageWorkLauncher.launch(launchIntent);
            } else if (selectedTabPosition == 1) {
                Intent launchIntent = new Intent(requireContext(), ManageFavPage.class);
                manageFavLauncher.launch(launchIntent);
            }
        } else if (view.getId() == R.id.backIcon) {
            if (getActivity() != null) {
                // Logs a tracking event, then closes the host activity with RESULT_OK and an empty
                // result intent.
                EventTracker.track(getContext(), EventEnum.PHOTOGRAPH_0100,null);
                Intent resultData = new Intent();
                getActivity().setResult(Activity.RESULT_OK, resultData);
                getActivity().finish();

            }
        }
    }

    /**
     * Sets the views, the drawer button and the two pager pages to the logged-in or logged-out
     * state. A null argument counts as logged out, and so does a missing "isLoggedIn" key.
     */
    public final void applyLoginState(SharedPreferences userPrefs) {

        // 判断是否已登录
        Boolean isLogin = userPrefs == null ? false : userPrefs.getBoolean("isLoggedIn", false);

        // 取出token 并且在MyPage中初始化contenthelper
        if (getActivity() instanceof MyPage) {
            MyPage activity = (MyPage) getActivity();
            // initPref runs before activity.userPrefs is read. That field, not the argument,
            // decides the chat helper and the favorites fetch, so the two sources can differ.
            activity.initPref();

            if (activity.userPrefs != null) {
                String token = activity.userPrefs.getString("token", null);
                String userID = activity.userPrefs.getString("userID", null);
                if (userID != null) {
                    // A new ChatTaskHandler is built on every call that finds a userID; when prefs
                    // exist without a userID, the previous helper is kept.
                    activity.contentHelper = new ChatTaskHandler(activity, userID);
                }

                // 获取完整的用户收藏
                if(token != null){
                    // The favorites fetch runs whenever a token is stored; its result goes to a
                    // PrefsHelper built with code 7.
                    RemoteApi.fetchAllFavorites(token,new PrefsHelper(activity,7));
                }
            }
            else{
                activity.contentHelper = null;
            }
        }

        // 根据是否登录更新UI
        if (isLogin) {
            // 已登陆
            // 从userPrefs获取用户名和用户ID
            String username = userPrefs.getString("username", null);
            String userID = userPrefs.getString("userID", null);
            String personalImage = userPrefs.getString("personalImage", null);

            // 切换到登录状态的布局或显示更多选项
            rootView.findViewById(R.id.click_login_box).setEnabled(false);
            rootView.findViewById(R.id.click_login_text).setVisibility(View.GONE);
            // The manage link is made VISIBLE and then set INVISIBLE by
            // setManageTextVisible(false), so it keeps its space in the layout while hidden.
            rootView.findViewById(R.id.manage_text).setVisibility(View.VISIBLE);
            setManageTextVisible(false);

            // 显示用户名
            usernameView = rootView.findViewById(R.id.login_username);
            usernameView.setText(username);
            usernameView.setVisibility(View.VISIBLE);
            // The edit button is shown only when the stored userID equals this exact literal; for
            // any other ID it keeps whatever visibility it had before.
            if (userID.equals("751431350")) {
                rootView.findViewById(R.id.usermessage_edit).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.album_text).setVisibility(View.VISIBLE);
            if (getActivity() instanceof MyPage) {
                MainDrawerFragment mainDrawerFragment = (MainDrawerFragment) getActivity().getSupportFragmentManager().
                        findFragmentById(R.id.drawer_container);
                if (mainDrawerFragment != null) {
                    // Posting to loginButton's message queue defers the drawer update until that
                    // view handles its queued work. ViewUpdateTask gets true here and false in the
                    // logged-out branch.
                    mainDrawerFragment.loginButton.post(()->{
                        new ViewUpdateTask(true, 0, mainDrawerFragment).run();
                    });
                }
            }
            // 将用户信息共享给ViewModel
            SessionPrefsViewModel sharedViewModel = new ViewModelProvider(requireActivity()).get(SessionPrefsViewModel.class);
            sharedViewModel.sessionPrefs.setValue(sessionPrefs);
            SessionViewModel sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);

            // 更新照片数量和头像
            loadPersonalImage(personalImage);
            updatePhotoCount(photoCountTemplate);
        } else {
            // 用户未登录，显示登录按钮
            if (getActivity() instanceof MyPage) {
                MainDrawerFragment mainDrawerFragment = (MainDrawerFragment) getActivity().getSupportFragmentManager().
                        findFragmentById(R.id.drawer_container);
                if (mainDrawerFragment != null) {
                    mainDrawerFragment.loginButton.post(()->{
                        new ViewUpdateTask(false, 0, mainDrawerFragment).run();
                    });
                }
            }
            // 设置未登录的图标
            rootView.findViewById(R.id.click_login_box).setEnabled(true);
            rootView.findViewById(R.id.click_login_text).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_username).setVisibility(View.GONE);
            rootView.findViewById(R.id.usermessage_edit).setVisibility(View.GONE);
            rootView.findViewById(R.id.album_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.manage_text).setVisibility(View.GONE);

            clearPersonalImage();
        }

        // 使得登录或者登出后，个人信息页面和我的作品页面能够动态刷新状态
        Fragment favoritesPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
        Fragment worksPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f0");
        if(favoritesPage instanceof FavoritesFragment){
            FavoritesFragment favFragment = (FavoritesFragment) favoritesPage;
            favFragment.updateLoginView();
        }
        if(worksPage instanceof MyWorksFragment){
            MyWorksFragment myWorksFragment = (MyWorksFragment) worksPage;
            myWorksFragment.refreshLoginState();
        }
    }

    /**
     * Does nothing when getView() is null. That is the case during onCreateView, before the root
     * view has been returned, so applyLoginState calls made there skip this reset.
     */
    public final void clearPersonalImage() {
        View view = getView();
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.personalImage);
            // Clearing the Glide target cancels any load still pending, so a late network avatar
            // cannot replace the round drawable set below.
            Glide.with(this).clear(imageView);
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(0);
            imageView.setPadding(0, 0, 0, 0);
            Drawable roundDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.round);
            imageView.setImageDrawable(roundDrawable);
        }
    }

    /**
     * INVISIBLE is used instead of GONE, so hiding the link never shifts neighboring views.
     */
    public final void setManageTextVisible(boolean visible) {
        TextView manageText = rootView.findViewById(R.id.manage_text);
        manageText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needs loginLauncher to be registered already; onCreateView registers it before the
     * expired-token path reaches this method.
     */
    public final void launchLogin() {
        Intent goLoginIntent = new Intent(requireContext(), LoginPage.class);
        loginLauncher.launch(goLoginIntent);
    }

    /**
     * Gives a tab a TextView custom view, creating one from the tab's text when none is set, and
     * applies bold or normal weight and the selected or unselected color. The view is reinstalled
     * on the tab even if it already existed.
     */
    public final void styleTab(TabLayout.Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        if (customView == null) {
            TextView textView = new TextView(getContext());
            textView.setText(tab.getText());
            textView.setGravity(Gravity.CENTER);
            customView = textView;
        }

        if (customView instanceof TextView) {
            TextView textView = (TextView) customView;

            // 切换字体加粗
            textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);

            // 切换文字颜色
            int color = isSelected ?
                    ContextCompat.getColor(getContext(), R.color.selected_text_color) :
                    ContextCompat.getColor(getContext(), R.color.unselected_text_color);
            textView.setTextColor(color);
        }

        tab.setCustomView(customView);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_page, container, false);
        View contentView = inflater.inflate(R.layout.fragment_mainpage_content, container, false);

        // userPrefsStore has to be set before anything can call logout, which clears it.
        userPrefsStore = getActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        // On a fresh instance sessionPrefs is still null at this point unless assigned from
        // outside. This first call therefore renders the logged-out views, and the call after the
        // prefs are loaded corrects them.
        applyLoginState(sessionPrefs);

        // 初始化视图
        rootView.findViewById(R.id.usermessage_edit).setOnClickListener(this);
        tabLayout = rootView.findViewById(R.id.tl_tab);
        // Works is added first and favorites second; onClick and the "f0"/"f1" lookups rely on
        // that order.
        final TabLayout.Tab worksTab = tabLayout.newTab().setText("作品");
        final TabLayout.Tab favoritesTab = tabLayout.newTab().setText("收藏");
        tabLayout.addTab(worksTab);
        tabLayout.addTab(favoritesTab);
        tabLayout.addOnTabSelectedListener(new FragmentTabListener(this));
        rootView.findViewById(R.id.click_login_box).setOnClickListener(this);
        ImageView moreIcon = rootView.findViewById(R.id.moreicon);
        apiClient = new RemoteApi();
        moreIcon.setOnClickListener(this);
        personalImageView = rootView.findViewById(R.id.personalImage);
        // Replaces the field with the stored prefs, which may be null; every later step in this
        // method reads this value.
        sessionPrefs = new PrefsHelper(getContext()).loadPrefs();

        if (sessionPrefs != null) {
            String tokenString = sessionPrefs.getString("token", null);
            if (tokenString != null) {
                // Requests the user's personal paths with the stored token, handing the response
                // to ResponseHandler with code 0.
                apiClient.fetchPersonalPaths(tokenString, new ResponseHandler(this, 0));
            }
        }

        // Second pass over the login state, now with the loaded prefs.
        applyLoginState(sessionPrefs);
        rootView.findViewById(R.id.backIcon).setOnClickListener(this);
        updatePhotoCount(photoCountTemplate);

        TextView manageText = rootView.findViewById(R.id.manage_text);
        manageText.setOnClickListener(this);
        // The avatar is reloaded only when a token and an image URL are both stored.
        if (sessionPrefs != null && sessionPrefs.getString("token", null) != null) {
            String personalImage = sessionPrefs.getString("personalImage", null);
            if (personalImage != null) {
                loadPersonalImage(personalImage);
            }
        }

        // Each launcher uses ProfileResultHandler with its own code: 0 for managing favorites, 1
        // for managing works, 2 for login and 3 for editing the profile.
        manageFavLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileResultHandler(this, 0)
        );

        manageWorkLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileResultHandler(this, 1)
        );

        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileResultHandler(this, 2)
        );

        // 创建一个 ActivityResultLauncher 用于启动用户信息编辑界面
        editProfileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ProfileResultHandler(this, 3)
        );

        if(sessionPrefs!=null) {
            token = sessionPrefs.getString("token", null);
        }
        // 获取token并检查是否过期
        if (token!=null && !token.isEmpty() && !token.equals("null")) {
            String auToken = sessionPrefs.getString("token", "token");
            String[] parts = auToken.split("\\.");
            // The stored token is split on dots and only the second segment is decoded, as
            // URL-safe Base64 text (the JWT alphabet) holding a JSON object with an "exp" field.
            // The "token" default is never used here, because this branch needs a non-null token.
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);

            try {
                JSONObject jsonPayload = new JSONObject(payload);
                // A payload without a numeric "exp" raises JSONException, which is rethrown
                // unchecked and so propagates out of onCreateView.
                tokenExpiry = jsonPayload.getLong("exp");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // Both sides are in seconds. For example, with exp at 999 and a current time of 1000 s
            // the token is expired, so the user is logged out and sent to login.
            if (System.currentTimeMillis() / 1000 > tokenExpiry) {
                logout();
                launchLogin();
            } else {
                // 执行token刷新逻辑
                apiClient.refreshToken(auToken,new ResponseHandler(this, 3));
                applyLoginState(sessionPrefs);
            }
        }

        // 格式化token过期时间和当前时间（调试用）
        Date expiryDate = new Date(tokenExpiry * 1000);
        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String expiryTimeString = dateFormat.format(expiryDate); // 过期时间
        String currentTimeString = dateFormat.format(currentDate); // 当前时间

        // 从Activity获取共享的ViewModel
        SessionPrefsViewModel sharedViewModel = new ViewModelProvider(requireActivity()).get(SessionPrefsViewModel.class);
        sharedViewModel.sessionPrefs.setValue(sessionPrefs);
        SessionViewModel sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = rootView.findViewById(R.id.viewpager);
        // The adapter is built on the activity, so its page fragments live in the activity's
        // fragment manager, where the "f0"/"f1" lookups search.
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getActivity());
        adapter.worksHost = this;
        adapter.favoritesHost = this;
        viewPager.setAdapter(adapter);

        // Page fragments that the fragment manager already holds, such as after recreation, get
        // this fragment as their host here, because the adapter fields set above may not reach
        // them.
        Fragment favoritesPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
        Fragment worksPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f0");
        if(favoritesPage instanceof FavoritesFragment){
            FavoritesFragment favFragment = (FavoritesFragment) favoritesPage;
            favFragment.host = this;
        }
        if(worksPage instanceof MyWorksFragment){
            MyWorksFragment myWorksFragment = (MyWorksFragment) worksPage;
            myWorksFragment.setHost(this);
        }

        // attach() rebuilds the tab list from the adapter's pages and configures each tab through
        // MultiFunctionAdapter(6), so the tabs added in onCreateView are replaced.
        new TabLayoutMediator(tabLayout, viewPager,new MultiFunctionAdapter(6)).attach();
        ViewPagerPageListener pageChangeCallback = new ViewPagerPageListener(this);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Setting the background from a color resource gives onConfigurationChanged a
        // ColorDrawable to read its start color from.
        tabLayout.setBackgroundResource(R.color.tab_bg);
        tabLayout.setTabRippleColorResource(R.color.tab_bg);
        if (tabLayout != null && getContext() != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // Styles each tab once so the initial selected tab looks selected before any
                    // tab-change callback fires.
                    styleTab(tab, tab.isSelected());
                }
            }
        }
    }

    /**
     * Shows the avatar only when sessionPrefs is loaded; otherwise nothing changes. A null URL, or
     * any userID other than the literal one, gets the local default image with 23 px padding and a
     * backing drawable.
     */
    public final void loadPersonalImage(String imageUrl) {
        if (sessionPrefs != null) {
            ImageView imageView = rootView.findViewById(R.id.personalImage);
            if (imageUrl != null) {
                String username = sessionPrefs.getString("userID", "null");
                if (!username.equals("751431350")) {
                    imageView.setImageResource(R.drawable.user_image);
                    imageView.setPadding(23, 23, 23, 23);
                    imageView.setBackgroundResource(R.drawable.user_image_back);
                } else {

                    // The drawable already shown becomes the placeholder, so the old avatar stays
                    // visible until the network image arrives.
                    Drawable currentDrawable = imageView.getDrawable();
                    // 使用 Glide 加载圆形头像，以当前图片作为占位图
                    RequestBuilder<Drawable> circleRequestBuilder =
                            Glide.with(this)
                                    .load(imageUrl)
                                    .placeholder(currentDrawable);

                    // The image is circle-cropped and downsampled with CENTER_INSIDE, so it fits
                    // the view's bounds without upscaling.
                    circleRequestBuilder.apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE))
                            .into(personalImageView);
                }
            } else {
                imageView.setImageResource(R.drawable.user_image);
                imageView.setPadding(23, 23, 23, 23);
                imageView.setBackgroundResource(R.drawable.user_image_back);
            }
        }
    }

    /**
     * Replaces the first run of digits in the given text with the stored "photo_count" (default
     * 0), then colors and enlarges the new digits. The parameter shadows the field of the same
     * name.
     */
    public final void updatePhotoCount(String photoCountTemplate) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(photoCountTemplate);
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(photoCountTemplate);

        if (matcher.find() && sessionPrefs != null) {
            // The count is a long, converted to text by string concatenation.
            spannable.replace(matcher.start(), matcher.end(), sessionPrefs.getLong("photo_count", 0) + ""); // 替换数字
            pattern = Pattern.compile("\\d+");
            // The text is matched again after the replacement, because the new number's length can
            // differ. For example, a count of 125 replacing "0" makes the styled span three
            // characters long.
            matcher = pattern.matcher(spannable);

            if (matcher.find()) {
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#A782FC")),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannable.setSpan(
                        new AbsoluteSizeSpan(19, true),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                TextView photoCountTextView = rootView.findViewById(R.id.album_text);
                photoCountTextView.setText(spannable);
            }
        } else {
            // Used when sessionPrefs is null; the digits become "0" with the same styling as
            // above.
            spannable.replace(matcher.start(), matcher.end(), "0"); // 替换数字
            pattern = Pattern.compile("\\d+");
            matcher = pattern.matcher(spannable);

            if (matcher.find()) {
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#A782FC")),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannable.setSpan(
                        new AbsoluteSizeSpan(19, true),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                TextView photoCountTextView = rootView.findViewById(R.id.album_text);
                photoCountTextView.setText(spannable);
            }
        }
    }

    /**
     * Clears both the session and the stored user data and empties both pager pages' lists. It
     * then renders the logged-out state and resets the photo count text.
     */
    public final void logout() {
        // 清空sessionPrefs
        sessionPrefs = null;

        SharedPreferences.Editor editor = userPrefsStore.edit();
        editor.clear();
        editor.apply();

        // 使得登出时，个人信息页面和我的作品页面能够动态刷新状态
        Fragment favoritesPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
        Fragment worksPage = this.getActivity().getSupportFragmentManager().findFragmentByTag("f0");
        if(favoritesPage instanceof FavoritesFragment){
            FavoritesFragment favFragment = (FavoritesFragment) favoritesPage;
            // Dropping the favorites token and detaching the adapter keeps the old user's photos
            // from staying on screen.
            favFragment.token = null;
            favFragment.photoList.clear();
            favFragment.recyclerView.setAdapter(null);
        }
        if(worksPage instanceof MyWorksFragment){
            MyWorksFragment myWorksFragment = (MyWorksFragment) worksPage;
            myWorksFragment.works.clear();
            myWorksFragment.worksAdapter.setItems(new ArrayList<>());
            myWorksFragment.worksAdapter.notifyItemRangeInserted(1, myWorksFragment.works.size());
            myWorksFragment.refreshLoginState();
        }

        // 更新UI
        applyLoginState(null);
        clearPersonalImage();
        photoCountTemplate = "您已拍下了 0 张照片";
        // 创建一个可编辑的 Spannable 对象
        SpannableStringBuilder spannable = new SpannableStringBuilder(photoCountTemplate);

        // 查找文本中的数字并设置样式
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(photoCountTemplate);
        if (matcher.find()) {
            spannable.replace(matcher.start(), matcher.end(), "0");

            pattern = Pattern.compile("\\d+");
            matcher = pattern.matcher(spannable);
            if (matcher.find()) {
                // 设置数字的颜色
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#6821ff")),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // 设置数字的字体大小
                spannable.setSpan(
                        new AbsoluteSizeSpan(24, true),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // 找到TextView并将SpannableStringBuilder应用于TextView
                TextView photoCountTextView = rootView.findViewById(R.id.album_text);
                photoCountTextView.setText(spannable);
            }
        }
    }
}
