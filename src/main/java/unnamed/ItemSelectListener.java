/*
 * Handles a tap on a filter style row. It moves the adapter's selection to this row, refreshes
 * only the old and new rows with a border payload, then starts the row's DownloadTask on a
 * background thread.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executors;

public final class ItemSelectListener implements View.OnClickListener{
    public final int position;
    public final FilterStyleViewHolder holder;

    public final FilterInfo filter;

    public final FilterStyleAdapter adapter;

    public ItemSelectListener(int position, FilterInfo filter, FilterStyleViewHolder holder, FilterStyleAdapter adapter) {
        this.adapter = adapter;
        this.position = position;
        this.filter = filter;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        int oldPosition = adapter.selectedPosition;  // 保存旧位置
        int newPosition = position;  // 当前点击的位置
        adapter.selectedPosition = newPosition;

        // 仅刷新旧位置和新位置的 item
        if (oldPosition != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(oldPosition, "update_border");  // 传递负载
        }
        adapter.notifyItemChanged(adapter.selectedPosition, "update_border");
        // 在后台线程执行
        Executors.newSingleThreadExecutor().execute(
                new DownloadTask(newPosition,filter,holder,adapter));
    }
}
