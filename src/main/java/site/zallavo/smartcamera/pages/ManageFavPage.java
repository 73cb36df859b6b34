/*
 * Activity for reviewing and removing the user's favorite templates in a three-column grid.
 * onCreate reads the token and user ID from the preferences that PrefsHelper loads, builds a
 * FavPhotoAdapter over favoriteList and adds a FavScrollListener. If a token exists, it requests
 * favorites through RemoteApi with a FavPageCallback. parseFavorites turns each JSON item into a
 * MyPagePhoto. Pressing cancel_fav copies the adapter's pending selection, shows a progress
 * overlay, and passes "templateId_imageId" keys with a WorkRunnable to adapter.cancelFav.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.CustomImageButton;
import site.zallavo.smartcamera.javabean.MyPagePhoto;

import unnamed.AppUtils;
import unnamed.ChatTaskHandler;
import unnamed.FavPageCallback;
import unnamed.FavPhotoAdapter;
import unnamed.FavScrollListener;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;
import unnamed.WorkRunnable;

public class ManageFavPage extends AppCompatActivity implements View.OnClickListener {
    public TextView cancelFavView;
    public CustomImageButton backButton;
    /**
     * Holds MyPagePhoto items; it is created in onCreate and handed to the adapter there.
     */
    public ArrayList favoriteList;
    public RecyclerView recyclerView;
    public String token;
    public FavPhotoAdapter adapter;
    public RemoteApi photoApi;
    public int pageNumber;
    public int currentPage = 0;
    public static final int DEFAULT_CODE = 0;

    public GridLayoutManager gridLayoutManager;
    public int selectedPosition = -1;
    /**
     * Set to true at the end of setup in onCreate, just before the first fetch.
     */
    public boolean initialized = false;
    public ProgressBar deleteProgress;
    public TextView deleteProgressText;
    public View blockerView;
    /**
     * Built only when the preferences hold a "userID"; otherwise it stays null.
     */
    public ChatTaskHandler userIdHolder = null;

    /**
     * Returns an empty list for a null response, otherwise one MyPagePhoto per array item in
     * order.
     */
    public static ArrayList parseFavorites(ManageFavPage manageFavPage, JSONArray response) {
        // Parse the response and extract the favorite templates
        ArrayList favorites = new ArrayList<MyPagePhoto>();

        if (response != null) {
            ArrayList photos = new ArrayList<MyPagePhoto>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.optJSONObject(i);
                Objects.toString(item);
                String imagePath = item.optString("imagePath");
                // find ".webp" in given string
                int indexOfWebp = imagePath.indexOf(".webp");
                String result = imagePath;
                if (indexOfWebp != -1) {
                    // The +5 keeps ".webp" itself and drops anything after it. For example,
                    // "/a/b.webp?x=1" becomes "/a/b.webp". Without ".webp", the whole path is
                    // appended to the base URL.
                    result = imagePath.substring(0, indexOfWebp + 5);
                    System.out.println("Data before and including .webp: " + result);
                } else {
                    System.out.println("No .webp found in the string.");
                }
                MyPagePhoto photo = new MyPagePhoto();
                int imageId = item.optInt("imageId");
                // imageId goes into updateTime and templateId into createTime. optInt gives 0 when
                // a field is missing, and the delete keys in onClick read these fields back.
                photo.updateTime = imageId;
                photo.path = "https://media.example" + result;
                int templateId = item.optInt("templateId");
                photo.createTime = templateId;
                photos.add(photo);
            }
            favorites = photos;
        }

        return favorites;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_manage_back) {
            finish();
            return;
        } else if (id == R.id.cancel_fav) {
            // Copying the pending set gives a fixed list for this request, and the WorkRunnable
            // receives the same copy.
            ArrayList photosSnapshot = new ArrayList(adapter.pending);
            if (photosSnapshot.size() == 0) {
                AppUtils.showToast(this, "请选择要删除的收藏模板");
                return;
            }
            deleteProgressText.setVisibility(View.VISIBLE);
            deleteProgress.setVisibility(View.VISIBLE);
            // The blocker view covers the grid while the deletion runs.
            blockerView.setVisibility(View.VISIBLE);

            ArrayList<String> infoArray = new ArrayList<>();
            photosSnapshot.forEach(photo -> {
                // Key format: createTime 12 and updateTime 34 give "12_34", which is the
                // templateId followed by the imageId.
                String s = ((MyPagePhoto) photo).createTime + "" + "_" + ((MyPagePhoto) photo).updateTime;
                infoArray.add(s);
            });

            adapter.cancelFav(infoArray, new WorkRunnable(this, infoArray, photosSnapshot, 6));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manage_fav_page);
        // Lay the content out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // Dark status bar icons over the full-screen layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        backButton = this.findViewById(R.id.btn_manage_back);
        cancelFavView = this.findViewById(R.id.cancel_fav);
        backButton.setOnClickListener(this);
        cancelFavView.setOnClickListener(this);
        favoriteList = new ArrayList<MyPagePhoto>();
        SharedPreferences sharedPreferences = new PrefsHelper(this).loadPrefs();
        AppUtils.verifyAppIntegrity(this);
        if (sharedPreferences != null) {
            token = sharedPreferences.getString("token", "null");
        }
        photoApi = new RemoteApi();
        recyclerView = this.findViewById(R.id.remove_recyleview);
        adapter = new FavPhotoAdapter(favoriteList, this);
        recyclerView.setAdapter(adapter);
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        deleteProgress = findViewById(R.id.delete_progress);
        deleteProgressText = findViewById(R.id.delete_progress_text);
        blockerView = findViewById(R.id.blocker_view);
        if (sharedPreferences != null) {
            // This second read replaces the earlier one, which used a "null" string default. A
            // missing token therefore leaves token null and skips the fetch below.
            token = sharedPreferences.getString("token", null);
            if (userIdHolder == null) {
                String id = sharedPreferences.getString("userID", null);
                if (id != null) {
                    userIdHolder = new ChatTaskHandler(this, id);
                }
            }
        }
        FavScrollListener scrollListener = new FavScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        favoriteList.clear();
        initialized = true;
        if (token != null) {
            // Runs only with a stored token, passing DEFAULT_CODE (0) and 15; FavPageCallback
            // bound to this page handles the reply.
            photoApi.fetchFavoritePage(token, DEFAULT_CODE, 15, new FavPageCallback(this));
        }
    }
}
