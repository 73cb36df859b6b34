/*
 * Removes one search keyword when its row is clicked. It is removed from the adapter's visible
 * list by the position captured at construction, and from the fragment's history list by value.
 * The remaining history is then saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

public final class HistoryItemRemoveListener implements View.OnClickListener {
    public HistoryItemRemoveListener(SearchHistoryAdapter adapter, int position,
            String targetKeyword) {
        this.adapter = adapter;
        this.position = position;
        this.keyword = targetKeyword;
    }

    @Override
    public final void onClick(View v) {
        // remove clicked search keywords from RecyclerView
        SearchHistoryAdapter adapter = this.adapter;
        ArrayList visibleItems = adapter.visibleItems;
        int pos = this.position;
        // The captured position can be stale after earlier removals, so it is range-checked before
        // use.
        if (pos >= 0 && pos < visibleItems.size()) {
            visibleItems.remove(pos);
            adapter.notifyItemRemoved(pos);
            // Rebinds rows from the removed position on, since their positions shifted down by
            // one.
            adapter.notifyItemRangeChanged(pos, visibleItems.size());
        }

        // remove clicked search keywords from history
        SearchHistoryFragment helper = adapter.fragment;
        if (helper != null) {
            ArrayList history = helper.history;
            String targetKeyword = this.keyword;
            if (targetKeyword != null && history.contains(targetKeyword)) {
                // Removes only the first entry equal to the keyword.
                history.remove(targetKeyword);
                helper.historyRecycler.getAdapter().notifyDataSetChanged();
                SharedPreferences prefs = helper.getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
                // Stored as one comma-joined string under key history in the search_history file,
                // e.g. cat and dog become cat,dog; apply writes asynchronously.
                String historyString = TextUtils.join(",", history);
                prefs.edit().putString("history", historyString).apply();
            }

        }
    }

    public final SearchHistoryAdapter adapter;
    public final int position;
    public final String keyword;
}
