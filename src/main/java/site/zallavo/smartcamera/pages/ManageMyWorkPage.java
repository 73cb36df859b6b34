/*
 * Activity for deleting the user's own works, shown in a three-column grid. onCreate loads the
 * token from PrefsHelper's preferences and attaches a ManageWorksAdapter over workList and a
 * ManageWorkScrollListener. When a token exists, it asks RemoteApi for the user's templates with a
 * MyWorkPageCallback. parseWorks converts JSON items into MyWorksPhoto entries. The delete button
 * refuses an empty selection; otherwise it shows a blocking progress overlay and calls
 * adapter.doDeletions with a MiscActionRunnable.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;

import unnamed.MiscActionRunnable;
import unnamed.AppUtils;
import unnamed.ManageWorkScrollListener;
import unnamed.ManageWorksAdapter;
import unnamed.MyWorkPageCallback;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;

public class ManageMyWorkPage extends AppCompatActivity implements View.OnClickListener {
    public TextView deleteButton;
    public ImageView backButton;
    /**
     * Holds MyWorksPhoto items; it is created in onCreate and handed to the adapter there.
     */
    public ArrayList workList;
    public RecyclerView recyclerView;
    public String token;

    public static final int DEFAULT_CODE = 0;
    public ManageWorksAdapter adapter;
    public RemoteApi photoApi;
    public int pageNumber;
    public int currentPage = 0;
    public GridLayoutManager gridLayoutManager;
    public int selectedPosition = -1;
    public boolean initialized = false;
    public ProgressBar deleteProgress;
    public TextView deleteProgressText;
    public View blockerView;



    /**
     * Returns an empty list for a null response. Because getJSONObject, getLong and getString
     * throw on missing or mistyped fields, an item without "imagePath", for example, is dropped
     * rather than filled with defaults.
     */
    public static ArrayList parseWorks(ManageMyWorkPage manageMyWorkPage, JSONArray response) {
        // Parse the response and extract the user works
        ArrayList works = new ArrayList<MyWorksPhoto>();

        if (response != null) {
            ArrayList photos = new ArrayList<MyWorksPhoto>();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject item = response.getJSONObject(i);
                    MyWorksPhoto photo = new MyWorksPhoto();
                    // The imageId is kept in createTime.
                    photo.createTime = item.getLong("imageId");
                    // The path is appended unchanged to the media base URL, with no trimming after
                    // ".webp" as favorites get.
                    photo.path = "https://media.example"+item.getString("imagePath");

                    photos.add(photo);
                } catch (JSONException e) {
                    // malformed entries are skipped
                }
            }
            works = photos;
        }

        return works;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_manage_back) {
            finish();
            return;
        } else if (id == R.id.del) {

            // An empty selection only shows a toast and starts no deletion.
            if (adapter.selectedPhotos.size() == 0) {
                AppUtils.showToast(this, "请选择要删除的作品");
                return;
            }
            deleteProgressText.setVisibility(View.VISIBLE);
            deleteProgress.setVisibility(View.VISIBLE);
            blockerView.setVisibility(View.VISIBLE);

            // MiscActionRunnable with code 7 is what the adapter gets to run for this deletion.
            adapter.doDeletions(new MiscActionRunnable(this, 7));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manage_mywork_page);
        // Lay the content out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // Dark status bar icons over the full-screen layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        backButton = this.findViewById(R.id.btn_manage_back);
        deleteButton = this.findViewById(R.id.del);
        photoApi = new RemoteApi();
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        workList = new ArrayList<MyWorksPhoto>();
        SharedPreferences sharedPreferences = new PrefsHelper(this).loadPrefs();
        if (sharedPreferences != null) {
            token = sharedPreferences.getString("token", null);
        }
        AppUtils.verifyAppIntegrity(this);
        recyclerView = this.findViewById(R.id.remove_recyleview);
        adapter = new ManageWorksAdapter(workList, this, ManageWorksAdapter.ITEM_CALLBACK);
        recyclerView.setAdapter(adapter);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        deleteProgress = findViewById(R.id.delete_progress);
        deleteProgressText = findViewById(R.id.delete_progress_text);
        blockerView = findViewById(R.id.blocker_view);
        ManageWorkScrollListener scrollListener = new ManageWorkScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        workList.clear();
        // Set only after the list is cleared and the views are wired, just before the fetch.
        initialized = true;
        // token is null when no preferences were returned or no token is stored; no fetch then.
        if (this.token != null) {
            // DEFAULT_CODE (0) is passed along with the token, and MyWorkPageCallback bound to
            // this page handles the reply.
            photoApi.fetchUserTemplatesWithoutImages(token, DEFAULT_CODE ,new MyWorkPageCallback(this));
        }
    }
}
