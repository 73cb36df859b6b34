/*
 * Fragment that shows filter styles in a horizontal list and starts an asynchronous request for
 * the filter list when its view is created. The adapter wraps the same list object the fragment
 * holds in filters. The cancel button runs TaskRunnable mode 27 on the UI thread.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import okhttp3.Request;

import site.zallavo.smartcamera.R;

public class FilterFragment extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public FilterStyleAdapter adapter;
    /**
     * This same list instance is handed to the adapter in onCreateView, so it must be created
     * before the view is built.
     */
    public ArrayList filters = new ArrayList<>();

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.cancel_filter_btn) {
            // getActivity() is null when the fragment is not attached, so this depends on the
            // click arriving while attached.
            getActivity().runOnUiThread(new TaskRunnable(this, 27));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_filter_style, viewGroup, false);
        view.findViewById(R.id.cancel_filter_btn).setOnClickListener(this);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.adapter = new FilterStyleAdapter(getContext(), this.filters);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.recyclerView.setAdapter(this.adapter);
        // load the filter list from the server
        PrefsHelper filtersCallback = new PrefsHelper(this, 4);
        Request request = new Request.Builder().url("https://203.0.113.10:5000/api/filters").build();
        RemoteApi.client.newCall(request).enqueue(new PrefsHelper(filtersCallback, 28));
        return view;
    }
}
