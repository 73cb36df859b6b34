/*
 * Portrait activity that draws its layout behind a transparent status bar and calls
 * AppUtils.verifyAppIntegrity. It then starts ActionRunnable with code 9 on a new thread, so
 * onCreate returns without waiting for that work.
 */
package site.zallavo.smartcamera.pages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;

import unnamed.ActionRunnable;
import unnamed.AppUtils;

public class IndexPage extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.index_page);
        // Lay the content out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppUtils.verifyAppIntegrity(this);

        // Dark status bar icons over the full-screen layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        new Thread(new ActionRunnable(this,9)).start();
    }
}
