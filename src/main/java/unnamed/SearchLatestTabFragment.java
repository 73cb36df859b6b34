/*
 * Shows a two-column grid of server templates in a swipe-to-refresh list. onCreateView sets up the
 * window, creates the RemoteApi client and loads preferences, then builds the views. It then turns
 * the refresh spinner on and fetches page 0 with a PageCallback. parsePhotos turns a JSON array of
 * templates into FirstPagePhoto items. photos is final and is handed to the adapter, so updates go
 * into that same list.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;

public class SearchLatestTabFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public RecyclerView recyclerView;
    public FirstPageAdapter photoAdapter;
    public final ArrayList<FirstPagePhoto> photos = new ArrayList<>();
    public boolean isLoading = false;
    public RemoteApi dataSource;
    public Random random;
    public SwipeRefreshLayout refreshLayout;

    public int pageIndex = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result_all, container, false);
        Window window = getActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.setStatusBarColor(getActivity().getResources().getColor(R.color.transparent));
        // This call replaces the flags set just above, so LAYOUT_STABLE is dropped and
        // LIGHT_STATUS_BAR is added. The result is a transparent status bar drawn over the layout
        // with dark icons.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppUtils.verifyAppIntegrity(getContext());
        Object jsonType = RemoteApi.JSON_TYPE;
        getContext();
        dataSource = new RemoteApi();
        PrefsHelper prefsHelper = new PrefsHelper(getContext());
        prefsHelper.loadPrefs();
        random = new Random();
        initView();
        // Turned on before the first request so the empty grid shows it is loading.
        refreshLayout.setRefreshing(true);
        RemoteApi.fetchImageTemplates(0, new PageCallback(this, 0));
        return rootView;
    }

    /**
     * Maps each server object to a FirstPagePhoto; the fragment argument is not read. A null array
     * yields an empty list. An element missing coverPath, templateName, favoriteCount, models,
     * templateId or contact, or holding the wrong type, is dropped silently while the rest are
     * kept.
     */
    public static ArrayList<FirstPagePhoto> parsePhotos(SearchLatestTabFragment fragment, JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        ArrayList<FirstPagePhoto> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            FirstPagePhoto photo = new FirstPagePhoto();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                // coverPath is relative and gets the fixed server base prefixed.
                photo.url = "https://app.photohelper.example" + obj.getString("coverPath");
                photo.title = obj.getString("templateName");
                // creatorName is the only optional field and falls back to a fixed default author
                // string.
                photo.author = obj.optString("creatorName", "未知作者");
                photo.isVip = false;
                // The size fields are reused: width carries favoriteCount and height carries
                // templateId, so code reading them gets these numbers, not pixel sizes.
                photo.width = obj.getInt("favoriteCount");
                photo.tags = obj.getJSONArray("models");
                photo.height = obj.getInt("templateId");
                photo.extras = obj.getJSONObject("contact");
                list.add(photo);
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        recyclerView = rootView.findViewById(R.id.rv_pic);
        // 设置为网格布局
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Keeps six off-screen item views ready, which is three rows of the two-column grid.
        recyclerView.setItemViewCacheSize(6);


        photoAdapter = new FirstPageAdapter(getContext(), photos);
        // Points the adapter at the ProfileFragment registered under FRAGMENT_2_TAG; when no
        // fragment has that tag, the field is set to null.
        ProfileFragment hostFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
        photoAdapter.contentFragment = hostFragment;

        recyclerView.setAdapter(photoAdapter);

        // Pull-to-refresh is handled by a PageRefreshListener that is given this fragment.
        refreshLayout.setOnRefreshListener(new PageRefreshListener(this));

    }

    @Override
    public final void onClick(View v) {

    }
}
