/*
 * Application subclass that registers one FloatWindowLifecycle as its activity lifecycle callbacks
 * when created. The null check keeps a repeated onCreate from registering a second one.
 */
package site.zallavo.smartcamera.utils;

import android.app.Application;

import unnamed.FloatWindowLifecycle;

public class XiaoHuiUtil extends Application {
    public FloatWindowLifecycle lifecycleCallbacks;

    @Override
    public final void onCreate() {
        super.onCreate();
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new FloatWindowLifecycle();
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
