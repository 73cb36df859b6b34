/*
 * Shows the signed-in user's favorite photos in a three-column grid. onCreateView reads the saved
 * token and user ID through PrefsHelper, builds FavoritePhotoAdapter over photoList and attaches a
 * Glide preloader through FavoritesGridScrollListener. onResume starts the first page request once
 * per view, then refreshes the token and, when a user ID is stored, runs a ChatTaskHandler task on
 * a background executor. parsePhotos turns a response array into MyPagePhoto items with full image
 * URLs. updateLoginView switches between the grid and the sign-in box depending on whether
 * PrefsHelper returns prefs.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.MyPage;

public class FavoritesFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public GridLayoutManager layoutManager;


    /**
     * Set by onResume before the first load and cleared in onDestroyView, so each newly created
     * view loads once.
     */
    public boolean hasLoaded = false;

    public SharedPreferences preferences;

    public int selectedIndex = -1;
    /**
     * Set true whenever loadPhotos starts, even when no request is sent.
     */
    public boolean isLoading = false;
    public RemoteApi repository;

    public boolean initialized;

    public RecyclerView recyclerView;
    /**
     * Null until onCreateView or onResume finds a saved token; while it is null, loadPhotos sends
     * no request.
     */
    public String token;
    public PrefsHelper userStore;
    static final int PAGE_SIZE = 12;  // 每页加载12张图片

    public int page = 0;
    public FavoritePhotoAdapter photoAdapter;

    public ProfileFragment host;
    public ImageView imageView;

    public boolean pending;

    /**
     * The adapter's photos field refers to this same list, so clearing or filling it changes what
     * the grid shows once the adapter is notified.
     */
    public final java.util.ArrayList photoList = new java.util.ArrayList<>();
    /**
     * Built lazily from the stored userID and then kept for the life of this fragment instance.
     */
    public ChatTaskHandler userSession = null;
    public int spanCount;

    /**
     * Builds one MyPagePhoto per array entry, in array order; a null array gives an empty list.
     */
    public static java.util.ArrayList parsePhotos(
            FavoritesFragment fragment, org.json.JSONArray array) {
        ArrayList result = new ArrayList();
        if (array == null) {
            return result;
        }
        ArrayList photos = new ArrayList();
        for (int i = 0; i < array.length(); i = i + 1) {
            JSONObject item = array.optJSONObject(i);
            Objects.toString(item);
            String originalString = item.optString("imagePath");
            String substringToWebp = "null";
            // The path is cut just after its first ".webp". For "a/b.webp?x=1", indexOf gives 3
            // and substring(0, 8) keeps "a/b.webp". A path without ".webp" keeps the literal text
            // "null", so its URL is the fixed prefix followed by "null".
            int webpIndex = originalString.indexOf(".webp");
            if (webpIndex != -1) {
                substringToWebp = originalString.substring(0, webpIndex + 5); // 包括 ".webp" 本身
                System.out.println("Data before and including .webp: " + substringToWebp);
            } else {
                System.out.println("No .webp found in the string.");
            }
            MyPagePhoto photo = new MyPagePhoto();
            // updateTime holds the entry's imageId; optInt gives 0 when the key is missing or not
            // a number.
            photo.updateTime = item.optInt("imageId");
            photo.path = StringUtils.concatStrings("https://cdn.example", substringToWebp);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Sets the default options on the RequestManager for the fragment's context: HIGH or LOW
     * priority, and DiskCacheStrategy.DATA, which keeps the fetched source data on disk. Requests
     * made through that manager afterwards use these defaults.
     */
    public static void setGlideOptions(FavoritesFragment fragment, final boolean highPriority) {
        Priority priority = (highPriority) ? Priority.HIGH : Priority.LOW;
        RequestOptions options = new RequestOptions()
                .priority(priority)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        // 设置默认请求选项
        Glide.with(fragment.getContext())
                .applyDefaultRequestOptions(options);
    }

    /**
     * Reloads prefs on each call. With prefs, the grid is shown and the token refreshed; without
     * them, the grid is hidden and the sign-in box shown. Needs rootView, so call it only after
     * onCreateView has inflated the layout.
     */
    public final void updateLoginView() {
        preferences = new PrefsHelper(getContext()).loadPrefs();
        if (preferences != null) {
            rootView.findViewById(R.id.gv_pic).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.GONE);
            token = preferences.getString("token", null);
        } else {
            rootView.findViewById(R.id.gv_pic).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list and asks for the first page (offset 0, PAGE_SIZE items) with the stored
     * token. Without a token, the list is only emptied. The adapter sees the clear too, since it
     * shares photoList.
     */
    public final void loadPhotos() {
        photoList.clear();
        isLoading = true;
        if (this.token != null) {
            int startIndex = 0;
            // 分页获取收藏的图片
            repository.fetchFavoritePage(token, startIndex, PAGE_SIZE, new PrefsHelper(this, 8));
        }
    }
    @Override
    public void onClick(View v) {
        // Only the sign-in text is handled: it asks a hosting MyPage to refresh its content
        // fragment. Under any other host the click does nothing.
        int id = v.getId();
        if(id == R.id.login_text){
            Activity activity = getActivity();
            if (activity instanceof MyPage) {
                ((MyPage) activity).refreshContentFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mypage_fav,container,false);
        Object jsonType = RemoteApi.JSON_TYPE;
        getContext();
        repository = new RemoteApi();
        this.recyclerView = rootView.findViewById(R.id.gv_pic);
        this.userStore =  new PrefsHelper(getContext());
        // Token and userSession are set up here so they already exist when onResume makes its
        // first load.
        preferences = userStore.loadPrefs();
        if (preferences != null) {
            token = preferences.getString("token", null);
            if (this.userSession == null) {
                String user = preferences.getString("userID", null);
                if (user != null) {this.userSession = new ChatTaskHandler(getContext(), user);}
            }
        }
        AppUtils.verifyAppIntegrity(getContext());
        initialized = true;
        // 创建每行3列的网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        this.layoutManager = layoutManager;
        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean clipToPadding = false;
        // Runs after rootView is inflated, because it looks up views inside it.
        updateLoginView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        rootView.findViewById(R.id.login_text).setOnClickListener(this);
        recyclerView.setClipToPadding(clipToPadding);

        // With no item animator, changed items redraw without the default change animation.
        recyclerView.setItemAnimator(null);
        photoAdapter = new FavoritePhotoAdapter();
        photoAdapter.context = getContext();
        // Shares the list instead of copying it; see photoList.
        photoAdapter.photos = photoList;
        recyclerView.setAdapter(photoAdapter);
        // 创建预加载器
        ImageViewPreloadSizeProvider viewSizeProvider = new ImageViewPreloadSizeProvider(this);
        ImagePreloadProvider preloader = new ImagePreloadProvider(this);
        RecyclerViewPreloader<String> myCustomPreloader = new RecyclerViewPreloader<String>
                (
                        // 传入Glide对象
                        Glide.with(getContext()),
                        // 自定义预加载功能
                        preloader,
                        // 传入尺寸提供对象
                        viewSizeProvider,
                        // 预加载张数
                        10
                );
        // 设置Glide为高内存模式
        Glide.get(getContext()).setMemoryCategory(MemoryCategory.HIGH);
        // 设置滚动加载
        FavoritesGridScrollListener scrollListener = new FavoritesGridScrollListener(this, myCustomPreloader);
        // 绑定
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoaded = false; // 重置为未加载状态
    }

    @Override
    public void onResume() {
        super.onResume();

       // 检查 Fragment 是否可见且尚未加载数据
       if (!hasLoaded && !isHidden()) {
           hasLoaded = true;
           loadPhotos();
       }
        // Prefs are read again on every resume, so a token or user ID saved while the fragment was
        // paused is picked up. The first load above still uses the token held before this read.
        preferences = userStore.loadPrefs();
        if (preferences != null) {
            token = preferences.getString("token", null);
            if (this.userSession == null) {
                String user = preferences.getString("userID", null);
                if (user != null) {this.userSession = new ChatTaskHandler(getContext(), user);}
            }
        }
        if (this.userSession != null) {
            // The session task runs off the main thread. A new single-thread executor is created
            // on every resume that has a session, and shut down once the task is queued.
            PhotoListConsumer refresher = new PhotoListConsumer(this);
            // 创建单线程的线程池
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // 将 Runnable 提交给线程池执行
            executor.execute(new DispatchTask(this.userSession, refresher, 18));
            // shutdown lets the queued task run to completion and then ends the thread. It returns
            // at once without waiting.
            executor.shutdown();
        }
    }
}
