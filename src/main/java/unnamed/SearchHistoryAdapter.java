/*
 * Shows search-history entries as wrapping chips and can fold them to two rows with a trailing
 * expand button. allItems holds every entry. visibleItems is what the adapter shows, and
 * collapsedItems remembers the folded list. onCreateViewHolder prepares the paint, spacing values
 * and template views used for measuring. After a layout pass, collapseToFit measures widths to
 * choose which entries fit in two rows, and refreshVisibleItems switches between the full and
 * folded lists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.R;

public final class SearchHistoryAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList allItems;
    public boolean showDelete;
    /**
     * A visibleItems entry equal to this tag is shown with the expand-button view type, not as a
     * history entry.
     */
    private static final String EXPAND_BUTTON_TAG = "EXPAND_BUTTON";
    public boolean expanded;
    public ArrayList visibleItems;
    public ArrayList collapsedItems;
    public SearchHistoryFragment fragment;
    public float extraWidthDp;
    public View historyItemView;// 缓存布局对象
    public View expandButton;
    /**
     * Bind treats -1 as "height not known yet", and any positive value is applied to the expand
     * button.
     */
    public int expandHeight;
    public Paint textPaint;
    public float extraWidth;
    public int itemSpacing; // 搜索结果间隔
    public int expandButtonWidth;
    public int itemPadding; // 自身内间距

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // For density 2.75, 6dp gives 16.5px, which rounds to 17. From density 3.5 upward, adding
        // 0.5 and truncating gives the same result for positive values.
        float pxValue = dp * density;
        // 高密度屏幕加0.5后截断，其余四舍五入
        return density >= 3.5f ? (int) (pxValue + 0.5f) : Math.round(pxValue);
    }

    /**
     * The flexbox must already be laid out, and a holder must already exist so that textPaint and
     * expandButton are set. When the children span more than two rows, the folded list is rebuilt
     * from measured widths; otherwise every entry is shown.
     */
    public final void collapseToFit(FlexboxLayoutManager layoutManager) {
        ArrayList<String> all = allItems;
        ArrayList<String> visible = visibleItems;
        List<List<View>> lines = new ArrayList<>();
        List<View> currentLine = null;
        int currentTop = Integer.MIN_VALUE;

        // Children are grouped into rows by their top coordinate. Each time the top differs from
        // the previous child's, a new row starts.
        for (int i = 0, count = layoutManager.getChildCount(); i < count; i++) {
            View child = layoutManager.getChildAt(i);
            int top = child.getTop();
            if (top != currentTop) {
                currentLine = new ArrayList<>();
                lines.add(currentLine);
                currentTop = top;
            }
            currentLine.add(child);
        }

        // Example: container width 1000 with seven items of width 300. Row one takes 3 items,
        // since the fourth brings the total to 1200. Row two also counts 3. Seven is more than
        // six, so an expand button is needed; with a 100px button the space is 900, which still
        // fits 3. The result is 6 entries plus the tag.
        if (lines.size() > 2) {
            int containerWidth = layoutManager.getWidth();
            ImageView expandButton = this.expandButton.findViewById(R.id.expand_button);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            expandButton.measure(widthSpec, heightSpec);
            expandButtonWidth = expandButton.getMeasuredWidth();

            //测量第一行所能纳入的item个数（不包含展开按钮）
            ArrayList<String> firstLine = new ArrayList<>();
            int tempWidth = 0;
            // Items are added while the running width stays within the container. An item wider
            // than the container on its own leaves row one empty.
            for (var i = 0; i < all.size(); i++) {
                String item = all.get(i);
                tempWidth += measureItemWidth(item);
                if (tempWidth > containerWidth) break;
                firstLine.add(item);
            }

            //测量第二行所能纳入的item个数（不包含展开按钮）
            int size = firstLine.size();
            ArrayList<String> secondLine = new ArrayList<>();
            int secondWidth = 0;
            int secondCount = 0;
            // This first count for row two ignores the button and only decides whether any entries
            // are left over.
            for (int i = size; i < all.size(); i++) {
                secondWidth += measureItemWidth(all.get(i));
                if (secondWidth > containerWidth) break;
                secondCount++;
            }

            // The button is reserved only when entries remain after two full rows.
            boolean needExpand = all.size() > firstLine.size() + secondCount;

            //确定第二行显示的项
            if (needExpand) {
                //计算预留展开按钮后剩余可用空间
                int availableWidth = containerWidth - expandButtonWidth;
                //在剩余空间中计算可收纳的item个数
                int tempWidth2 = 0;
                // Row two is refilled within the width left after the button, so it may hold fewer
                // items than secondCount.
                for (int i = firstLine.size(); i < all.size(); i++) {
                    String item = all.get(i);
                    tempWidth2 += measureItemWidth(item);
                    if (tempWidth2 > availableWidth) break;
                    secondLine.add(item);
                }
            } else {
                for (int i = firstLine.size(); i < all.size(); i++) {
                    String item = all.get(i);
                    secondLine.add(item);
                }
            }

            // 合并列表
            ArrayList<String> newVisibleItems = new ArrayList<>();

            // 添加行1内容
            for (String item : firstLine) {
                newVisibleItems.add(item);
            }
            // 添加行2内容
            for (String item : secondLine) {
                newVisibleItems.add(item); //行2
            }

            // 添加展开按钮
            if (needExpand) {
                newVisibleItems.add(EXPAND_BUTTON_TAG);
            }

            // 只有当内容变化时才更新
            if (!visible.equals(newVisibleItems)) {
                // The adapter is only notified when the folded list actually changes.
                // collapsedItems keeps the new list so refreshVisibleItems can restore it later.
                visible.clear();
                visible.addAll(newVisibleItems);
                // 保存收起状态下的可见项
                collapsedItems = newVisibleItems;
                notifyDataSetChanged();
            }
        } else {
            // 行数≤2时，显示所有项
            if (visible.size() != all.size()) {
                // With two rows or fewer, all entries are shown again, but only when the counts
                // differ.
                visible.clear();
                visible.addAll(all);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 测量单个item宽度（包括item内部间距）
     */
    public final int measureItemWidth(String itemText) {
        // Text width is capped at nine widths of "m", matching the longest text a chip is allowed
        // to show.
        float textWidth = Math.min(textPaint.measureText(itemText), textPaint.measureText("m") * 9);
        int deleteWidth = 0;
        if (showDelete) {
            ImageView imageView = historyItemView.findViewById(R.id.delete_item_button);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            imageView.measure(widthSpec, heightSpec);
            deleteWidth = imageView.getMeasuredWidth();
        }
        // Example: text 120px, extraWidth 30, no delete button gives 150. With spacing 18 on both
        // sides and padding 12, the result is 150 + 36 + 12 = 198.
        int width = (int) (textWidth + extraWidth + deleteWidth + 0.5f);
        return width + itemSpacing * 2 + itemPadding;
    }

    /**
     * 刷新可见项
     */
    public final void refreshVisibleItems() {
        // This changes visibleItems without notifying the adapter, so a notify call has to follow
        // before the view updates.
        ArrayList visible = visibleItems;
        visible.clear();
        if (expanded) {
            //展开状态下，显示所有项并追加展开按钮
            visible.addAll(allItems);
            // When expanded, the button tag goes after every entry so it stays reachable for
            // folding.
            visible.add(EXPAND_BUTTON_TAG);
        } else {
            //收起状态下，恢复收起时的可见项列表
            visible.addAll(collapsedItems);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // View type 1 is the expand button and 0 is a history entry.
        return EXPAND_BUTTON_TAG.equals(visibleItems.get(position)) ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The paint, spacing values and template views are rebuilt each time a holder is created,
        // so measuring depends on at least one holder having been created.
        textPaint = new Paint();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        // Text is measured at 17sp, the spacing is 6dp on each side and the padding is 4dp.
        extraWidth = dpToPx(context, extraWidthDp);
        expandButton = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_button, parent, false);
        historyItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_page_search_history, parent, false);
        itemSpacing = dpToPx(context, 6f);
        itemPadding = dpToPx(context, 4f);

        // 根据viewType创建不同的ViewHolder
        if (viewType == 1) {
            // The view for the returned holder is inflated again and replaces the field, so
            // expandButton or historyItemView refers to the most recently created holder's view.
            expandButton = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_expand_button, parent, false);
            return new ExpandViewHolder(expandButton);
        } else {
            historyItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_page_search_history, parent, false);
            return new HistoryViewHolder(historyItemView);
        }
    }

    @Override
    public final int getItemCount() {
        return visibleItems.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 处理展开按钮
        if (holder.getItemViewType() == 1) {
            ExpandViewHolder expandHolder = (ExpandViewHolder) holder;

            // 绑定展开按钮点击事件
            expandHolder.expandButton.setOnClickListener(new MultiActionClickListener(this, 8));

            // 如果有保存的高度，则应用
            if (expandHeight > 0) {
                // Applies the saved height so the button lines up with the chips.
                ViewGroup.LayoutParams params = expandHolder.expandButton.getLayoutParams();
                params.height = expandHeight;
                expandHolder.expandButton.setLayoutParams(params);
            }
            return;
        }

        // 处理搜索项
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        TextView textView = historyHolder.titleText;
        ImageView deleteImageView = historyHolder.deleteButton;
        String history = (String) visibleItems.get(position);
        textView.setText(history);
        // Both listeners capture the position and text at bind time.
        historyHolder.itemView.setOnClickListener(new SearchHistoryClickListener(this, position));

        // 首次加载时获取按钮高度
        if (expandHeight == -1) {
            // post runs the task later on the UI thread's message queue, after the current binding
            // has finished.
            textView.post(new UiTask(this, historyHolder, 15));
        }

        if (showDelete) {
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            deleteImageView.setVisibility(View.GONE);
        }
        deleteImageView.setOnClickListener(new HistoryItemRemoveListener(this, position, history));
    }

}
