/*
 * Activity that inflates the download test layout, finds its progress bar and asks the database
 * returned by AppDatabase.getDatabase for this context for its filter DAO.
 */
package site.zallavo.smartcamera.pages;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.database.filter.AppDatabase;

public class DownloadTestPage extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.download_test_page);
        ProgressBar progressBar = this.findViewById(R.id.progressBar);
        AppDatabase db = AppDatabase.getDatabase(this);
        db.filterDao();
    }
}
