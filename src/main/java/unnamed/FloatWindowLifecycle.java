/*
 * Ties a floating window to the camera page's lifecycle through application-wide activity
 * callbacks, ignoring every other activity. On each resume of a CameraPage it builds and shows an
 * EasyFloat window tagged TAG_FLOAT_VIEW at the right edge, limited to the current activity. On
 * stop it dismisses that window and resets two page flags. On destroy it dismisses both that
 * window and the TAG_AI_HELP window if either is still showing. The remaining callbacks are empty.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

public final class FloatWindowLifecycle implements Application.ActivityLifecycleCallbacks {


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity instanceof CameraPage){
            CameraPage page = (CameraPage) activity;
            page.toString();
            // Two separate FloatCallbacks instances are created: one is passed to setLayout
            // together with the layout, and the other is registered as the window's callbacks.
            EasyFloat.Builder floatBuilder = EasyFloat.with(page).setLayout(R.layout.xiaohui_window, new FloatCallbacks(page));
            floatBuilder.registerCallbacks(new FloatCallbacks(page));
            WindowManager windowManager = (WindowManager) page.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // If the window service is missing, metrics stay zero and the window's y position
            // becomes 0.
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
            // x sits 54 px short of the display width and y at a fifth of the screen height, for
            // example 480 on a 2400 px tall display.
            floatBuilder.setLocation(
                    AppUtils.getDisplayWidth(page) - 54, (int) (metrics.heightPixels * 0.2)
            );
            floatBuilder.setShowPattern(ShowPattern.CURRENT_ACTIVITY);
            floatBuilder.setAnimator(null);
            floatBuilder.setSidePattern(SidePattern.RESULT_HORIZONTAL);
            // The stop and destroy callbacks use this same tag to find and dismiss the window.
            floatBuilder.setTag("TAG_FLOAT_VIEW");
            floatBuilder.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            floatBuilder.show();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (activity instanceof CameraPage) {
            CameraPage page = (CameraPage)activity;
            EasyFloat.dismiss("TAG_FLOAT_VIEW");
            page.xiaohuiLogoActive = false;
            page.aspectRatioKey = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity instanceof CameraPage){
            if (EasyFloat.isShow("TAG_FLOAT_VIEW")) {
                EasyFloat.dismiss("TAG_FLOAT_VIEW");
            }
            if (EasyFloat.isShow("TAG_AI_HELP")) {
                EasyFloat.dismiss("TAG_AI_HELP");
            }
        }
    }
}
