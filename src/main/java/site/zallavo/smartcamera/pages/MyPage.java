/*
 * Hosts the main screen: an end-edge drawer filled with MainDrawerFragment, sized to about 70% of
 * the screen width, beside a content area that holds ProfileFragment under the tag "content_fra".
 * The camera tab click chooses between opening CameraPage and asking that ProfileFragment to start
 * login, based on the user id and tokens in SharedPreferences. userPrefs is shared state: initPref
 * fills it through PrefsHelper, and onClick may replace it with the per-user or default
 * preferences file before it checks for a token.
 */
package site.zallavo.smartcamera.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import site.zallavo.smartcamera.R;

import unnamed.MainDrawerFragment;
import unnamed.DrawerRunnable;
import unnamed.EmptyDrawerListener;
import unnamed.FirstPageFragment;
import unnamed.PrefsHelper;
import unnamed.ProfileFragment;
import unnamed.MainPageFragment;
import unnamed.AppUtils;
import unnamed.ChatTaskHandler;

public class MyPage extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    public SharedPreferences userPrefs;
    public ChatTaskHandler contentHelper;

    /**
     * With isLogout false, posts DrawerRunnable in mode 1 to run 10 ms later on the calling
     * thread's looper; with true, it shows the delete progress bar only if the fragment in
     * content_container is a MainPageFragment, and otherwise does nothing.
     */
    public final void updateContentLayout(boolean isLogout){
        if (!isLogout) {
            // 延迟10毫秒执行
            new Handler().postDelayed(new DrawerRunnable(this, 1), 10);
        }else{
            // 获取主页面Fragment并显示进度条
            // content_container holds ProfileFragment here; only a MainPageFragment has the progress bar.
            Object mainPageFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
            if (mainPageFragment instanceof MainPageFragment) {
                ((MainPageFragment) mainPageFragment).setDeleteProgressHidden(false); // 显示进度条
            }
        }
    }

    // 读取当前用户的偏好设置，没有已登录用户时为 null
    public final void initPref() {
        userPrefs = new PrefsHelper(this).loadPrefs();
    }

    /**
     * Finds the fragment added in onCreate by its tag and asks it to start login; until that
     * transaction has run the lookup returns null and nothing happens.
     */
    public final void refreshContentFragment() {
        ProfileFragment hostFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("content_fra");
        if (hostFragment != null) {
            hostFragment.launchLogin(); // Launch the login page
        }
    }

    @Override
    public void onClick(View v) {
        // Only the camera tab button is handled; clicks from other views have no effect.
        int viewId = v.getId();
        if (viewId == R.id.mainpage_tabicon1box) {
            Intent intent;
            SharedPreferences loginPrefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            if(loginPrefs!=null){
                String userId = loginPrefs.getString("userID", null);
                // A missing userID leaves userPrefs as initPref or an earlier click set it; the
                // literal string "null" selects "default_prefs", and any other id selects a
                // per-user file, e.g. id 42 gives "user_prefs_42".
                if(userId != null){
                    userPrefs = !userId.equals("null")
                            ? getSharedPreferences("user_prefs" + "_" + userId, MODE_PRIVATE)
                            : getSharedPreferences("default_prefs", MODE_PRIVATE);
                }
                // The camera opens only when the chosen preferences hold a token and the login
                // file's token is absent or not the string "null"; every other case falls through
                // to login.
                if(userPrefs != null && userPrefs.getString("token", null) != null
                        && (loginPrefs.getString("token", null) == null || !loginPrefs.getString("token",null).equals("null"))){
                    intent = new Intent(this, CameraPage.class);
                    // If a CameraPage is already in this task, the activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    ProfileFragment hostFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("content_fra");
                    if (hostFragment != null) {
                        hostFragment.launchLogin();
                    }
                }
            } else {
                ProfileFragment hostFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("content_fra");
                if (hostFragment != null) {
                    hostFragment.launchLogin();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.verifyAppIntegrity(this);
        setContentView(R.layout.mypage);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        // Replaces the flags set two lines above, leaving fullscreen layout with dark status-bar
        // icons; LAYOUT_STABLE is no longer set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.setClickable(true);
        drawerLayout.setFocusableInTouchMode(true);
        FirstPageFragment mainFragment = new FirstPageFragment();
        ProfileFragment hostFragment = new ProfileFragment();
        View drawerContainer = findViewById(R.id.drawer_container);
        ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // Adding 0.5 before truncation rounds to the nearest pixel: a 1080 px screen gives 1080 ×
        // 0.7005 = 756.54, plus 0.5 is 757.04, so 757 px.
        layoutParams.width = (int) ((AppUtils.getRealWidth(this) * 0.7005) + 0.5); // 设置为屏幕宽度的 70.05%
        drawerContainer.setLayoutParams(layoutParams);
        drawerLayout.addDrawerListener(new EmptyDrawerListener());
        // commit() runs the transaction later, not right away, so lookups by "drawer_fra" or
        // "content_fra" made before then find nothing.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, new MainDrawerFragment(),"drawer_fra").commit();
        drawerLayout.closeDrawer(Gravity.END);
        // 加载主内容区的Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, new ProfileFragment(), "content_fra").commit();
    }

    /**
     * Writes nothing into outState and does not call the superclass implementation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

    }
}
