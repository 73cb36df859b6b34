/*
 * Shows a two-column grid of template cards. onCreateView styles the status bar, locks portrait,
 * builds the list and adapter, attaches a refresh listener and requests page 0 with a
 * HotTabPageCallback. parsePhotos turns a JSON array from the server into FirstPagePhoto items.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

public class SearchHottestTabFragment extends Fragment implements View.OnClickListener {

    /**
     * The field is final, so the list reference handed to FirstPageAdapter in onCreateView stays
     * the same for the fragment's life.
     */
    public final ArrayList<FirstPagePhoto> photos = new ArrayList<FirstPagePhoto>();
    public RecyclerView recyclerView;
    public FirstPageAdapter adapter;

    public boolean loading = false;
    public int page = 0;
    public SwipeRefreshLayout refreshLayout;
    public RemoteApi api;
    public View rootView;
    public Random random;

    /**
     * A null array yields an empty list. Each entry needs coverPath, templateName, favoriteCount,
     * models, templateId and contact. If any is missing or of the wrong type, the getter throws
     * JSONException and only that entry is dropped, so the result can be shorter than the input.
     */
    public static  ArrayList<FirstPagePhoto> parsePhotos(SearchHottestTabFragment fragment, JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>();
        }

        ArrayList<FirstPagePhoto> photos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            FirstPagePhoto photo = new FirstPagePhoto();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                // The card URL is a fixed host prefix joined to coverPath.
                photo.url = "https://cdn.example" + obj.getString("coverPath");
                photo.title = obj.getString("templateName");
                // creatorName is optional and falls back to a placeholder author name.
                photo.author = obj.optString("creatorName", "未知作者");
                photo.isVip = false;
                // width holds favoriteCount and height holds templateId, rather than image
                // dimensions.
                photo.width = obj.getInt("favoriteCount");
                photo.tags = obj.getJSONArray("models");
                photo.height = obj.getInt("templateId");
                photo.extras = obj.getJSONObject("contact");
                photos.add(photo);
            } catch (JSONException ignored) {
            }
        }
        return photos;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result_all, container, false);

        FragmentActivity activity = getActivity();

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        // This call replaces the flags set two lines above. The final flags are LAYOUT_FULLSCREEN
        // with LIGHT_STATUS_BAR, without LAYOUT_STABLE.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if(getActivity()!=null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppUtils.verifyAppIntegrity(getContext());

        // ensures RemoteApi is initialised
        Object jsonType = RemoteApi.JSON_TYPE;
        getContext();
        this.api = new RemoteApi();

        new PrefsHelper(getContext()).loadPrefs();

        random = new Random();

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_pic);

        // Two columns per row; up to 6 offscreen item views are kept in the view cache.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setItemViewCacheSize(6);

        adapter = new FirstPageAdapter(getContext(), photos);

        // The ProfileFragment is looked up by tag in the activity; if none is registered, the
        // adapter gets null.
        ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
        adapter.contentFragment = profileFragment;

        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new HotTabRefreshListener(this));
        // The refresh spinner is shown before the first request, and page 0 is requested with a
        // callback built for page 0.
        refreshLayout.setRefreshing(true);
        api.fetchImageTemplates(0, new HotTabPageCallback(this, 0));


        return rootView;
    }

    @Override
    public final void onClick(View v) {

    }
}
