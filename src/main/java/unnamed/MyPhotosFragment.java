/*
 * Shows the signed-in user's photos in a horizontal RecyclerView, or a login prompt when no stored
 * preferences exist. onCreateView reads the token, builds the adapter over the shared photos list,
 * requests the first page and wires up login and Glide preloading. refreshPhotos asks RemoteApi
 * for a page of six items, passing a PrefsHelper callback. onPause saves the adapter's selected
 * index as last_use.
 */
package unnamed;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.FilterRoundImageView;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.LoginPage;

public class MyPhotosFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public RecyclerView recyclerView;
    public MyPhotosAdapter adapter;
    public int pageCount = 0;
    public boolean resumed = false;
    public int loadState = 0;
    public int pageIndex;
    public SharedPreferences prefs;
    public FilterRoundImageView headerImage;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the adapter shows after a notify.
     */
    public final ArrayList photos = new ArrayList<>();
    public RemoteApi photoRepo;   
    public LinearLayoutManager layoutManager;
    public boolean loading = false;
    public String token;
    public ActivityResultLauncher loginLauncher;

    public MyPhotosFragment() {
    }

    /**
     * Builds MyPagePhoto objects from a JSON array; a null array yields an empty list.
     */
    public static ArrayList parsePhotos(MyPhotosFragment fragment, JSONArray array) {
        ArrayList emptyList = new ArrayList<>();
        if (array == null) {
            return emptyList;
        }
        ArrayList result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            Objects.toString(object);
            String imagePath = object.optString("imagePath");
            // Example: imagePath a/b.webp?x=1 has .webp at index 3; adding its five characters
            // gives 8, so the path kept is a/b.webp.
            int indexOf = imagePath.indexOf(".webp");
            String trimmedPath;
            if (indexOf != -1) {
                // keep everything up to and including the ".webp" extension
                indexOf += 5;
                trimmedPath = imagePath.substring(0, indexOf);
                System.out.println("Data before and including .webp: " + trimmedPath);
            } else {
                System.out.println("No .webp found in the string.");
                trimmedPath = "null";
            }
            MyPagePhoto photo = new MyPagePhoto();
            photo.imageId = object.optInt("imageId");
            photo.path = StringUtils.concat("https://photos.example", trimmedPath);
            result.add(photo);
        }
        return result;
    }

    /**
     * Sets default options on the RequestManager for the fragment's context. Later Glide requests
     * through it get HIGH or LOW priority and cache their source data on disk.
     */
    public static void setImagePriority(MyPhotosFragment fragment, boolean high) {
        RequestOptions options = new RequestOptions().priority(high ? Priority.HIGH : Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(fragment.getContext()).applyDefaultRequestOptions(options);
    }

    /**
     * Non-null preferences from PrefsHelper count as signed in: the list is shown and the unlogin
     * box hidden, otherwise the reverse. The loaded preferences replace the prefs field.
     */
    public final void updateLoginVisibility() {
        SharedPreferences prefs = new PrefsHelper(getContext())
                .loadPrefs();
        this.prefs = prefs;
        if (prefs != null) {
            rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
            rootView.findViewById(R.id.unlogin_box).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With reload true the token is reread from fresh preferences and becomes null when none
     * exist; with false the current token is used. After clearing the list, a token starts a
     * request for page 0 of size 6, while no token only notifies the adapter.
     */
    public final void refreshPhotos(boolean reload) {
        if (reload) {
            this.prefs = new PrefsHelper(getContext()).loadPrefs();
            if (prefs!= null) {
                this.token = prefs.getString("token", null);
            } else {
                this.token = null;
            }
        }
        photos.clear();
        loading = true;
        if (this.token != null) {
            this.photoRepo.getClass();
            PrefsHelper callback = new PrefsHelper(this, 0);
            RemoteApi.fetchFavoritePage(
                    token, 0, 6, callback);
        } else {
            photos.clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the login text is handled; the result goes to the PageResultHandler registered in
        // onCreateView.
        if (v.getId() == R.id.login_text) {
            Intent intent = new Intent(requireContext(), LoginPage.class);
            loginLauncher.launch(intent);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_camera_fav, container, false);
        Context ctx = getContext();
        PrefsHelper helper = new PrefsHelper(ctx);
        this.prefs = helper.loadPrefs();
        // The token must be set before refreshPhotos(false) below, which does not reread
        // preferences.
        if (this.prefs != null) {
            this.token = prefs.getString("token", null);
        }
        photoRepo = new RemoteApi();
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps five scrolled-off item views that can come back without rebinding.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Context context = getContext();
        // Starts with no selection (-1) and shares the photos list; it must exist before
        // refreshPhotos, whose no-token branch notifies it.
        MyPhotosAdapter adapter = new MyPhotosAdapter();
        adapter.selectedIndex = -1;
        adapter.context = context;
        adapter.photos = photos;
        this.adapter = adapter;
        this.refreshPhotos(false);
        updateLoginVisibility();
        TextView loginTxt = rootView.findViewById(R.id.login_text);
        loginTxt.setOnClickListener(this);
        recyclerView.setAdapter(this.adapter);
        // registerForActivityResult must be called before the fragment reaches STARTED, so it is
        // registered during view creation rather than on click.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PageResultHandler(this, 1));
        LayoutSizeProvider sizePreloadProvider = new LayoutSizeProvider(this);
        MyPagePreloadProvider preloadModelProvider = new MyPagePreloadProvider(this);
        RequestManager requestManager = Glide.with(this.getContext());
        int preloadMaxPrefetchItems = 6;
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(requestManager,
                preloadModelProvider,
                sizePreloadProvider,
                preloadMaxPrefetchItems);
        // Enlarges the memory cache of the shared Glide instance, which affects every screen that
        // uses it.
        Glide.get(getContext()).setMemoryCategory(MemoryCategory.HIGH);
        ScrollPreloadListener preloadListener = new ScrollPreloadListener(this, preloader);
        recyclerView.addOnScrollListener(preloadListener);
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.prefs != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            // With no selection in the adapter, the stored last_use is restored into it first, so
            // an unchanged -1 does not overwrite a saved index; e.g. stored 3 makes selectedIndex
            // 3, and 3 is written back.
            if (this.adapter.selectedIndex == -1) {
                SharedPreferences prefs = this.prefs;
                if (prefs != null) {
                    MyPhotosAdapter adapter = this.adapter;
                    adapter.selectedIndex = (int) prefs.getLong("last_use", -1L);
                }
            }
            editor.putLong("last_use", this.adapter.selectedIndex);
            editor.apply();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set once, on the first resume while the fragment is visible, and never reset here.
        if (!this.resumed && !this.isHidden()) {
            this.resumed = true;
        }
    }
}
