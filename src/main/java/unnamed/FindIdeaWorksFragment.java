/*
 * Shows the signed-in user's uploaded works in a three-column grid that starts with a blank
 * MyWorksPhoto placeholder. onCreateView reads the token from PrefsHelper, builds the adapter
 * around the pick launcher, runs the integrity gate and attaches ImageScrollListener. It then
 * starts the first page request and sets the login-dependent visibility. Results return through
 * FragmentCallback mode 2, and picks and logins return through ImagePickResultCallback modes 1 and
 * 0. parsePhotos converts a server array into photos.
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.MyPage;

public class FindIdeaWorksFragment extends Fragment implements View.OnClickListener {



    /* ================= UI ================= */
    public View rootView;

    public RecyclerView recyclerView;

    public ActivityResultLauncher<Intent> pickLauncher;
    public ActivityResultLauncher<Intent> loginLauncher;

    /* ================= 数据 ================= */
    public ArrayList<MyWorksPhoto> photos = new ArrayList<>();

    public MyWorksAdapter adapter;

    public GridLayoutManager layoutManager;

    /**
     * nextPage -1 means nothing is loaded yet.
     */
    public int viewCacheSize = 0, nextPage = -1;
    // 可请求的页数上限，nextPage 达到它后不再加载
    public int pageCount;

    public int itemHeight;

    /**
     * Set to true when a reload starts; nothing in this class sets it back to false.
     */
    public boolean isLoading = false;
    public String  token;

    /* ================= 网络 ================= */
    public RemoteApi  worksApi ;

    public PrefsHelper session;
    public SharedPreferences preferences;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_mypage_uploadworks,
                container,
                false
        );

        /* ================= 网络初始化 ================= */
        worksApi = new RemoteApi();

        /* ================= 数据初始化 ================= */
        token = null;
        session = new PrefsHelper(getContext());

        // A null result means there is no saved login; the token then stays null and loadWorks
        // sends no request.
        SharedPreferences loginPrefs = session.loadPrefs();

        // Registered before the adapter is built because the adapter takes pickLauncher.
        // Registration also has to happen before the fragment reaches STARTED, which onCreateView
        // satisfies.
        pickLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ImagePickResultCallback(this,1)           // 关键！把 this（Fragment）传进去
        );


        if (loginPrefs != null) {  // 先判断登录信息是否存在，避免空指针
            token = loginPrefs.getString("token", null);   // 直接获取
        }
        photos.add(new MyWorksPhoto());

        adapter = new MyWorksAdapter(
                getContext(),
                photos,
                pickLauncher
        );

        /* ================= RecyclerView ================= */
        recyclerView = rootView.findViewById(R.id.uploadworks_recyleview);

        layoutManager = new GridLayoutManager(getContext(), 3);

        adapter.setHasStableIds(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // If the integrity gate fails, System.exit runs here, before any works are loaded.
        AppUtils.verifyAppIntegrity(getContext());

        recyclerView.addOnScrollListener(new ImageScrollListener(this));

        /* ================= 加载数据 ================= */
        loadWorks();

        /* ================= 点击事件 ================= */
        ((TextView) rootView.findViewById(R.id.login_text)).setOnClickListener(this);

        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ImagePickResultCallback(this,0)           // 关键！把 this（Fragment）传进去
        );

        /* ================= 登录状态 ================= */
        refreshLoginState();

        return rootView;
    }

    /**
     * 重置列表并拉取用户作品（首位保留一个占位项）
     */
    public final void loadWorks() {

        photos.clear();
        photos.add(new MyWorksPhoto());
        isLoading = true;
        if (token != null) {
            // Only page 0 is requested. With no token, the list is still reset to the placeholder
            // and isLoading is still set to true, but no request is sent.
            worksApi.fetchUserTemplatesWithoutImages(token, 0, new FragmentCallback(this,2));
        }
    }

    /* ================= 点击事件 ================= */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.login_text) {

            // Inside MyPage, the tap only asks the activity to reload its content fragment. In any
            // other host it opens LoginPage, whose result reaches ImagePickResultCallback mode 0.
            if (getActivity() instanceof MyPage) {

                MyPage  myPage  = (MyPage) getActivity();     // 转成具体类型 MyPage

                myPage.refreshContentFragment();// 重新加载内容页

                return;
            }
            Intent intent = new Intent(
                    requireContext(),        // 用 requireContext() 更安全
                    LoginPage.class          // 用 import 后的简短名
            );

            loginLauncher.launch(intent);
        }

    }


    /**
     * 刷新登录状态
     */
    public final void refreshLoginState() {



        // Preferences are read again rather than taken from session, so state saved since
        // onCreateView is seen.
        preferences = new PrefsHelper(getContext()).loadPrefs();

        if (preferences != null) {  // 先判断登录信息是否存在，避免空指针
            rootView.findViewById(R.id.uploadworks_recyleview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.GONE);

            // On the logged-out branch, token keeps its previous value.
            token = preferences.getString("token", null);


        } else {

            rootView.findViewById(R.id.uploadworks_recyleview).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.VISIBLE);
        }
    }

    public final void postScroll(float currentUpVy) {
        // Posting only while the view exists and the fragment is attached keeps ViewHeightRunnable
        // from running against a torn-down layout.
        if (recyclerView != null && getView() != null && isAdded() && !isDetached()) {
            recyclerView.post(new ViewHeightRunnable(this,currentUpVy,1));
        }
    }

    /**
     * 解析后端作品列表
     */
    public static ArrayList<MyWorksPhoto> parsePhotos(FindIdeaWorksFragment fragment,JSONArray array) {

        ArrayList<MyWorksPhoto> list = new ArrayList<>();
        // A null array yields an empty list.
        if (array == null) return list;

        ArrayList<MyWorksPhoto> temp = new ArrayList<>();
        for (int i = 0; i <array.length(); i++) {

            try {
                JSONObject o = array.getJSONObject(i);

                MyWorksPhoto p = new MyWorksPhoto();
                // 拼接完整图片地址：服务器域名 + 接口返回的相对路径 imagePath
                p.path = "https://media.example" + o.getString("imagePath");
                // createTime carries the server imageId, not a time, and ManageWorksAdapter uses
                // this value as the key for selection and deletion. Example: imagePath /a.jpg with
                // imageId 42 gives the media host prefix plus /a.jpg and createTime 42. An entry
                // that lacks either key is skipped.
                p.createTime = o.getLong("imageId");


                temp.add(p);
            } catch (JSONException e) {
                // ignore
            }
        }
        return temp;
    }
}
