/*
 * Shows search results in a two-column grid inside a pull-to-refresh layout. onCreateView draws
 * the layout under a transparent status bar, locks portrait and builds a FirstPagePhotoAdapter
 * over results. search turns the refresh spinner on, posts the query text as JSON and hands the
 * response to TemplateCallback, wrapped in a PrefsHelper.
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

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;

/**
 * Two-column grid of search results. Pull-to-refresh is handled by RepeatSearchRefreshListener.
 */
public class SearchAllTabFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public String lastQuery;

    /**
     * The adapter is built over this same list, so its contents are what the grid shows after a
     * notify.
     */
    public final ArrayList results = new ArrayList<>();
    public final ArrayList historyItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public FirstPagePhotoAdapter adapter;
    public boolean loading = false;
    public RemoteApi repository;
    public SearchAllTabFragment() {
    }

    @Override
    public void onClick(View v) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search_result_all, container, false);
        // 获取窗口
        Window window = getActivity().getWindow();

        // The call below replaces all of these flags, so the final flags are light status bar and
        // layout fullscreen, without LAYOUT_STABLE.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // 设置状态栏为完全透明，让颜色从手机顶端开始
        window.setStatusBarColor(getActivity().getResources().getColor(R.color.transparent)); // 设置为透明
        // 设置状态栏图标和字体为深色
        View decoration = getActivity().getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decoration.setSystemUiVisibility(flags);
        if (getActivity() != null) {
            // 强制设置为竖屏模式
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppUtils.verifyAppIntegrity(getContext());
        Object jsonType = RemoteApi.JSON_TYPE;
        getContext();
        repository = new RemoteApi();
        new PrefsHelper(getContext()).loadPrefs();
        Random random = new Random();
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_pic);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setItemViewCacheSize(6);
        // The adapter holds results itself, not a copy.
        adapter = new FirstPagePhotoAdapter(getContext(), results);
        ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
        recyclerView.setAdapter(adapter);
        // Each pull gesture goes to RepeatSearchRefreshListener.
        this.swipeRefresh.setOnRefreshListener(new RepeatSearchRefreshListener(this));
        return rootView;
    }

    /**
     * Sends {"text": text} as an asynchronous POST. The method returns at once, and OkHttp
     * delivers the response on a background thread.
     */
    public final void search(String text) {
        this.swipeRefresh.setRefreshing(true);
        RemoteApi apiRepository = this.repository;
        TemplateCallback responseHandler = new TemplateCallback(this);

        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("text", text);
            RequestBody body = RequestBody.create(
                    requestPayload.toString(),
                    MediaType.parse("application/json")
            );

            Request request = new Request.Builder()
                    .url("http://203.0.113.10:5002/search")
                    .post(body)
                    .build();
           // Kept on repository.call, so a new search replaces the reference to the previous one.
           apiRepository.call = RemoteApi.client.newCall(request);
            apiRepository.call.enqueue(new PrefsHelper(responseHandler, 29));
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
