/*
 * Home-page fragment that shows template photos in a two-column grid, with pull-to-refresh and a
 * search icon that opens SearchPage. onCreateView sets up a transparent status bar with dark text
 * and portrait orientation, runs the integrity check and loads preferences, then wires up the grid
 * and starts fetching page 0 with the refresh spinner on. parsePhotos turns a JSON array into
 * FirstPagePhoto objects. postWhenReady queues a view-height runnable on the refresh layout only
 * while the fragment and its views exist.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.pages.SearchPage;

public class FirstPageFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Final and passed to the adapter, so loaded items must be added to this instance rather than
     * assigned as a new list.
     */
    public final ArrayList photos = new ArrayList<>();

    public SwipeRefreshLayout refreshLayout;
    public View rootView;
    public FirstPagePhotoAdapter adapter;
    public RemoteApi service;
    public boolean loading = false;
    public int pageIndex = 0;
    public Random random;
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate for each desired fragment
        rootView = inflater.inflate(R.layout.fragment_first_page, container, false);

        FragmentActivity activity = getActivity();
        // 设置为透明状态栏
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        // 设置状态栏文字为深色
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppUtils.verifyAppIntegrity(getContext());
        service = new RemoteApi();
        new PrefsHelper(getContext()).loadPrefs();
        this.random = new Random();
        // setup refreshLayout and recyclerview
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_pic);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // 设置预加载缓存
        recyclerView.setItemViewCacheSize(6);
        adapter = new FirstPagePhotoAdapter(getContext(), photos);

        ProfileFragment portfolioFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
        recyclerView.setAdapter(adapter);
        ImageView searchIcon = rootView.findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // The spinner is switched on before the first fetch, which asks for page 0 and passes this
        // fragment to PageLoadCallback in mode 0.
        refreshLayout.setRefreshing(true);
        RemoteApi.fetchImageTemplates(0, new PageLoadCallback(this, 0));

        return rootView;
    }

    /**
     * 解析JSONArray为模板对象列表
     */
    public static ArrayList parsePhotos(FirstPageFragment fragment, JSONArray array) {
        // 处理 null 的情况
        if (array == null) {
            // A null array yields a new empty list rather than null, so callers can add the result
            // directly.
            return new ArrayList<>();
        }
        ArrayList photos = new ArrayList<>();

        // 提取常量，避免重复创建
        final String UNKNOWN_AUTHOR = "未知作者";
        final boolean DEFAULT_IS_VIP = false;

        // Each element is parsed inside its own try block, so a missing required key drops only
        // that element; if element 3 lacks templateName, every other element is still returned.
        for (int i = 0; i < array.length(); i++) {
            FirstPagePhoto photoObj = new FirstPagePhoto();
            try {
                JSONObject photo = array.getJSONObject(i);
                Objects.toString(photo);
                photoObj.url = "https://assets.example" + photo.getString("coverPath");
                photoObj.title = photo.getString("templateName");
                // optString supplies the fixed fallback when creatorName is missing, so a missing
                // author does not discard the photo.
                photoObj.author = photo.optString("creatorName", UNKNOWN_AUTHOR);
                photoObj.isVip = DEFAULT_IS_VIP; // 默认非VIP模板
                // The width field receives favoriteCount, and height below receives templateId.
                photoObj.width = photo.getInt("favoriteCount");
                photoObj.tags = photo.getJSONArray("models");
                photoObj.height = photo.getInt("templateId");
                photoObj.extras = photo.getJSONObject("contact");
                photos.add(photoObj);
            } catch (JSONException e) {
            }
        }
        return photos;
    }


    // posts the runnable to the refresh layout once the view is ready; skipped before that or when detached
    public final void postWhenReady(float fraction) {
        if (refreshLayout == null || !isAdded() || isDetached() || rootView == null)
            return;
        // View.post queues the runnable for later on the UI thread, carrying this fragment, the
        // fraction and mode 2.
        refreshLayout.post(new ViewHeightRunnable(this, fraction, 2));
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.search_icon) {
            Intent intent = new Intent(
                    getContext(),
                    SearchPage.class
            );
            startActivity(intent);
        }
    }

}
