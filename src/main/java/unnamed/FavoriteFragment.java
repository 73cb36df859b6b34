/*
 * Fragment that shows favorites in a horizontal RecyclerView backed by its own items list, with
 * Glide preloading driven by scrolling, and that keeps the adapter's selected position across
 * pauses. onCreateView reads the token from preferences, wires a FavoritesAdapter to items and the
 * RecyclerView, and attaches a RecyclerViewPreloader through a PreloadScrollListener.
 * setRequestPriority swaps Glide's default request priority for the fragment's context. onPause
 * writes the selected position to last_use, falling back to the stored value when nothing is
 * selected.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import site.zallavo.smartcamera.R;

public class FavoriteFragment extends Fragment {
    public RecyclerView recyclerView;
    public String token;
    public FavoritesAdapter adapter;
    public SharedPreferences preferences;
    /**
     * This same list instance is handed to the adapter as photos, so what is added here is what
     * the adapter shows.
     */
    public final ArrayList items;
    public LinearLayoutManager layoutManager;
    public int offset;
    public boolean resumed;
    public int total;

    public boolean loading;

    public FavoriteFragment() {
        // Starts with offset and total zero, nothing loading and no resume recorded yet.
        this.offset = 0;
        this.resumed = false;
        this.total = 0;
        this.items = new ArrayList();
        this.loading = false;
    }

    /**
     * Replaces Glide's default options for the fragment's context with HIGH or LOW priority and
     * DATA disk caching, which stores the fetched source data rather than transformed results.
     */
    public static void setRequestPriority(FavoriteFragment fragment, boolean highPriority) {
        RequestOptions priority = new RequestOptions()
                .priority(highPriority ? Priority.HIGH : Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        Glide.with(fragment.getContext()).applyDefaultRequestOptions(priority);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_camera_fav, viewGroup, false);

        Context ctx = this.getContext();
        SharedPreferences prefs = new PrefsHelper(ctx).loadPrefs();
        this.preferences = prefs;
        // Without loadable preferences the token stays null.
        if (prefs != null) {
            this.token = prefs.getString("token", null);
        }

        Object jsonType = RemoteApi.JSON_TYPE;
        this.getContext();

        this.recyclerView = view.findViewById(R.id.recyclerView);

        // The logged-out box is hidden and the list shown here regardless of whether a token was
        // found.
        view.findViewById(R.id.unlogin_box).setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);

        this.layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Keeps up to five off-screen item views ready for reuse.
        this.recyclerView.setItemViewCacheSize(5);
        this.recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        Context adapterContext = this.getContext();
        RecyclerView rv = this.recyclerView;
        FavoritesAdapter favAdapter = new FavoritesAdapter();
        // The adapter starts with position 0 selected and no pending scroll.
        favAdapter.selectedPosition = 0;
        favAdapter.needsScroll = false;
        favAdapter.context = adapterContext;
        favAdapter.photos = this.items;
        favAdapter.recyclerView = rv;
        this.adapter = favAdapter;

        this.recyclerView.setAdapter(favAdapter);

        StringPreloadSizeProvider sizeProvider = new StringPreloadSizeProvider(this);
        MyPagePhotoPreloader photoPreloader = new MyPagePhotoPreloader(this);
        RequestManager glideReq = Glide.with(this.getContext());
        // The preloader looks six items ahead, taking the models to load from photoPreloader and
        // their sizes from sizeProvider.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader(glideReq, photoPreloader, sizeProvider, 6);
        Glide.get(this.getContext()).setMemoryCategory(MemoryCategory.HIGH);
        // The preloader acts on scroll events, so it is handed to the scroll listener that is
        // added to the RecyclerView next.
        PreloadScrollListener scrollListener = new PreloadScrollListener(this, preloader);

        this.recyclerView.addOnScrollListener(scrollListener);

        return view;
    }


    @Override
    public final void onPause() {
        super.onPause();
        // With no preferences nothing is saved.
        if (this.preferences != null) {
            SharedPreferences.Editor editor = this.preferences.edit();
            int selectedPos = this.adapter.selectedPosition;
            // Nothing selected: keep the previously stored position
            if (selectedPos == -1 && this.preferences != null) {
                long lastUse = this.preferences.getLong("last_use", -1L);
                selectedPos = (int) lastUse;
                this.adapter.selectedPosition = selectedPos;
            }
            editor.putLong("last_use", selectedPos);
            editor.apply();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean wasResumed = this.resumed;
        // resumed is set on the first resume that happens while the fragment is visible, and this
        // method never clears it.
        if (!wasResumed && !this.isHidden()) {
            this.resumed = true;
        }
    }
}
