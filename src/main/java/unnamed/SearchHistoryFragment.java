package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;

import site.zallavo.smartcamera.R;

/**
 * Search history chips of SearchPage (tag "SearchPage_FRAGMENT_0_TAG"). The history is kept in
 * prefs "search_history" under "history" as one comma-joined string, newest first.
 */
public class SearchHistoryFragment extends Fragment {
    public final ArrayList<String> history = new ArrayList<>();
    public RecyclerView historyRecycler;
    public SearchHistoryAdapter adapter;
    public FlexboxLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        historyRecycler = view.findViewById(R.id.history_recycler_view);

        layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);

        adapter = new SearchHistoryAdapter();
        adapter.context = getContext();
        adapter.fragment = this;
        // The adapter shows history itself; visibleItems is what is on screen.
        adapter.allItems = history;
        adapter.visibleItems = new ArrayList();
        // -1 makes the first bound row measure the expand button height.
        adapter.expandHeight = -1;

        historyRecycler.setLayoutManager(layoutManager);
        historyRecycler.setAdapter(adapter);

        loadHistory();
        return view;
    }

    /**
     * Rereads the history from prefs, shows it in full and collapses it to two lines after the
     * next layout.
     */
    public final void loadHistory() {
        SharedPreferences prefs = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String historyString = prefs.getString("history", "");
        history.clear();
        if (!TextUtils.isEmpty(historyString)) {
            history.addAll(Arrays.asList(historyString.split(",")));
        }
        if (adapter == null) {
            return;
        }
        adapter.expanded = false;
        adapter.visibleItems.clear();
        adapter.visibleItems.addAll(history);
        adapter.collapsedItems = new ArrayList(history);
        adapter.notifyDataSetChanged();
        historyRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new SearchHistoryLayoutListener(this));
    }
}
