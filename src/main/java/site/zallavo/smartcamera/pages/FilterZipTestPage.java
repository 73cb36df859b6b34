/*
 * Test activity for preparing and unpacking filter archives. onCreate first shows an
 * AngleAdjusterDialogFragment, then sets this page as the listener of three buttons. One button
 * creates the cache subdirectory "camera/filter" and runs a DispatchTask with an
 * UnzipProgressListener on a background thread. Another unzips blue_mist.zip from that cache
 * folder into the app data directory on the main thread. The third lists the data directory tree.
 * As a PrivacyDialogListener, the page answers the agree callback with a toast.
 */
package site.zallavo.smartcamera.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import site.zallavo.smartcamera.R;

import unnamed.AngleAdjusterDialogFragment;
import unnamed.AppUtils;
import unnamed.DispatchTask;
import unnamed.PrivacyDialogListener;
import unnamed.UnzipProgressListener;

public class FilterZipTestPage extends AppCompatActivity implements View.OnClickListener, PrivacyDialogListener {
    /**
     * Relative to the cache directory; the unzip branch spells out the same folder by hand, so a
     * change here must be made there too.
     */
    public final String filterDir = "camera/filter";
    public ImageView testPicView;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.file_creator) {
            AppUtils.getCacheSubDir(this, filterDir);
            UnzipProgressListener unzipListener = new UnzipProgressListener(this);
            // A new single-thread executor is made on each click, so every press runs its task off
            // the main thread; shutdown lets its thread end once the task is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new DispatchTask(this, unzipListener,19));
            executor.shutdown();

        } else if(v.getId() == R.id.unziper) {
            AppUtils.listDirectoryTree(getDataDir().getPath());
            try {
                // Runs on the main thread. The source zip sits in the cache folder named by
                // filterDir, and the target is data/camera/filter/blue_mist under the data
                // directory; an IOException is rethrown unchecked.
                AppUtils.unzipFile(getApplicationContext(),
                        getCacheDir()+"/camera/filter/blue_mist.zip",
                        getDataDir()+"/data/camera/filter/blue_mist",new UnzipProgressListener(this));
                Objects.toString(getDataDir());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Listing the filter folder after unzipping shows the extracted tree for checking.
            AppUtils.listDirectoryTree(getDataDir()+"/data/camera/filter");

        } else if(v.getId() == R.id.checker) {
            AppUtils.listDirectoryTree(getDataDir().getPath());
        }
    }

    @Override
    public final void onAgree() {
        // The toast text says that the user tapped agree.
        AppUtils.showToast(this, "用户点击了同意");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AngleAdjusterDialogFragment dialogFragment = new AngleAdjusterDialogFragment();
        dialogFragment.show(this.getSupportFragmentManager(),"AngleAdjusterDialogFragment");

        this.setContentView(R.layout.filter_zip_test_page);
        MaterialButton checker = this.findViewById(R.id.checker);
        checker.setOnClickListener(this);
        MaterialButton creatFile = this.findViewById(R.id.file_creator);
        creatFile.setOnClickListener(this);
        getDataDir();
        testPicView = this.findViewById(R.id.test_pic);
        MaterialButton unzipper = this.findViewById(R.id.unziper);
        unzipper.setOnClickListener(this);
    }
}
