/*
 * Recycler adapter for search suggestions. Each item is a StringPair whose key is shown and whose
 * value is highlighted in red wherever it occurs in the key. Tapping a row passes the key to
 * ClickHandler.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;

public final class SearchResultAdapter extends RecyclerView.Adapter {

    public PageResultHandler keywordHolder;
    public ArrayList items;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final SearchResultViewHolder holder = (SearchResultViewHolder)viewHolder;
        final String key = ((StringPair)items.get(i)).key;
        final String value = ((StringPair)items.get(i)).value;
        final SpannableString spannable = new SpannableString(key);
        // Both strings must be non-empty: an empty value makes indexOf return the same index
        // forever, so the loop would never end.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            int index;
            // Each search resumes just past the previous match, so matches never overlap: value
            // "aa" in key "aaaa" marks 0-2 and 2-4.
            for(index = key.indexOf(value); index >= 0; index = key.indexOf(value, value.length() + index)) {
                spannable.setSpan(new ForegroundColorSpan(Color.RED), index, value.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.searchResultText.setText(spannable);
        holder.itemView.setOnClickListener(new ClickHandler(SearchResultAdapter.this, key, 6));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_page_search_result, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
        // Row height is 6% of the real screen height, rounded: a 2400 px screen gives 144 px rows.
        params.height = (int)(AppUtils.getRealHeight(view.getContext()) * 0.06 + 0.5);
        return new SearchResultViewHolder(view);
    }
}
