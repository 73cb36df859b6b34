/*
 * Shows the signed-in user's uploaded works in a three-column grid whose first cell is the upload
 * tile. onCreateView reads the token from stored prefs, registers two result launchers, hands the
 * works list to the adapter, attaches ScrollLoader and asks for page 0 through loadWorks.
 * PageDataCallback receives the pages on a background thread, turns entries into photos with
 * parsePhotos and posts them to the UI thread. refreshLoginState decides whether the grid or the
 * login prompt is visible, based on whether prefs exist.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.MyPage;

/**
 * Works tab of the profile (tag "f0"). Index 0 of works always holds a placeholder MyWorksPhoto,
 * the upload tile. Pages are fetched one at a time: nextPage is the next page to request and
 * pageCount the page count from the server; -1 in nextPage means nothing is loaded yet.
 */
public class MyWorksFragment extends Fragment implements View.OnClickListener {

    /* ================= UI ================= */
    public View rootView;

    public RecyclerView recyclerView;

    public GridLayoutManager layoutManager;
    public LinearLayoutManager listLayoutManager;

    public ActivityResultLauncher<Intent> pickLauncher;
    public ActivityResultLauncher<Intent> loginLauncher;

    public ProfileFragment contentFragment;

    /* ================= 数据 ================= */
    public ArrayList<MyWorksPhoto> works = new ArrayList<>();
    /**
     * Assigned the same list object as works, not a copy, so a change through either name is what
     * the adapter shows.
     */
    public ArrayList<MyWorksPhoto> workList;

    public MyWorksAdapter worksAdapter;

    public int pageCount;
    /**
     * Stays -1 until the first page arrives; PageDataCallback mode 2 then sets it to 1 and
     * pageCount to the server's totalPages.
     */
    public int nextPage = -1;
    /**
     * Set true by loadWorks and set false by PageDataCallback when a page request fails.
     */
    public boolean loading;
    public boolean refreshing;

    /**
     * Item view cache sizes: viewCacheSize is set after the first page, scrollCacheSize is read
     * while scrolling (0 leaves the cache size as it is).
     */
    public int viewCacheSize;
    public int scrollCacheSize;

    public String token;

    /* ================= 网络 ================= */
    public RemoteApi apiClient;

    public PrefsHelper session;
    public SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mypage_uploadworks, container, false);

        apiClient = new RemoteApi();

        token = null;
        session = new PrefsHelper(getContext());
        // A null result is treated as logged out: token stays null, and loadWorks then sends no
        // request.
        SharedPreferences loginPrefs = session.loadPrefs();
        if (loginPrefs != null) {
            token = loginPrefs.getString("token", null);
        }

        // pickLauncher is handed to the adapter for the upload tile, while loginLauncher is only
        // used by onClick to start LoginPage.
        pickLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PhotoPickResultCallback(this, 1));
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PhotoPickResultCallback(this, 0));

        // The adapter shares the works list.
        workList = works;
        worksAdapter = new MyWorksAdapter(getContext(), works, pickLauncher);

        recyclerView = rootView.findViewById(R.id.uploadworks_recyleview);
        layoutManager = new GridLayoutManager(getContext(), 3);
        listLayoutManager = layoutManager;
        // Stable ids let RecyclerView match item views by id across the full notifyDataSetChanged
        // calls this screen uses.
        worksAdapter.setHasStableIds(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(worksAdapter);

        AppUtils.verifyAppIntegrity(getContext());

        recyclerView.addOnScrollListener(new ScrollLoader(this));

        // Runs before refreshLoginState, so the request uses the token read from prefs above.
        loadWorks();

        ((TextView) rootView.findViewById(R.id.login_text)).setOnClickListener(this);

        refreshLoginState();

        return rootView;
    }

    public final void setHost(ProfileFragment host) {
        this.contentFragment = host;
    }

    /**
     * 重置列表并拉取第一页作品（首位保留一个占位项）
     */
    public final void loadWorks() {
        // Clearing and re-adding the placeholder keeps the upload tile at index 0 before any page
        // is appended.
        works.clear();
        works.add(new MyWorksPhoto());
        // Null when loadWorks runs before onCreateView has built the adapter.
        if (worksAdapter != null) {
            worksAdapter.notifyDataSetChanged();
        }
        pageCount = 0;
        nextPage = -1;
        loading = true;
        // Without a token nothing is requested, and loading is left true.
        if (token != null) {
            // Page 0 with mode 2, the callback mode that records totalPages and sets nextPage to
            // 1.
            apiClient.fetchUserTemplatesWithoutImages(token, 0, new PageDataCallback(this, 2));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_text) {
            // Inside MyPage the activity refreshes its own content fragment instead of starting
            // LoginPage.
            if (getActivity() instanceof MyPage) {
                ((MyPage) getActivity()).refreshContentFragment();
                return;
            }
            loginLauncher.launch(new Intent(requireContext(), LoginPage.class));
        }
    }

    /**
     * 刷新登录状态
     */
    public final void refreshLoginState() {
        preferences = new PrefsHelper(getContext()).loadPrefs();

        if (preferences != null) {
            rootView.findViewById(R.id.uploadworks_recyleview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.GONE);
            token = preferences.getString("token", null);
        } else {
            rootView.findViewById(R.id.uploadworks_recyleview).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解析后端作品列表
     */
    public static ArrayList<MyWorksPhoto> parsePhotos(MyWorksFragment myWorksFragment, JSONArray array) {
        ArrayList<MyWorksPhoto> list = new ArrayList<>();
        // A missing array, such as a response without "content", gives an empty list rather than
        // an error.
        if (array == null) return list;

        for (int i = 0; i < array.length(); i++) {
            // An entry lacking imagePath or imageId throws and is skipped, so five entries with
            // one bad entry yield four photos.
            try {
                JSONObject o = array.getJSONObject(i);

                MyWorksPhoto p = new MyWorksPhoto();
                // 拼接完整图片地址：服务器域名 + 接口返回的相对路径 imagePath
                p.path = "https://media.example" + o.getString("imagePath");
                // The server's imageId is kept in createTime.
                p.createTime = o.getLong("imageId");
                list.add(p);
            } catch (JSONException e) {
                // ignore
            }
        }
        return list;
    }
}
