/*
 * Holds the single TextView of a search result row, found by R.id.search_result_text once when the
 * holder is built, so binding skips the lookup.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import site.zallavo.smartcamera.R;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public final TextView searchResultText;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
        this.searchResultText = itemView.findViewById(R.id.search_result_text);
    }
}
