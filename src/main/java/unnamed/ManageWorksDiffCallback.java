/*
 * Lets DiffUtil match photos by updateTime. A matched pair counts as unchanged only when the two
 * path strings are equal, so a different path leads to a rebind.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class ManageWorksDiffCallback extends DiffUtil.ItemCallback<MyPagePhoto> {
    @Override
    public boolean areItemsTheSame(@NonNull MyPagePhoto oldItem, @NonNull MyPagePhoto newItem) {
        return oldItem.updateTime == newItem.updateTime;
    }

    @Override
    public boolean areContentsTheSame(@NonNull MyPagePhoto oldItem, @NonNull MyPagePhoto newItem) {
        // 比较路径
        return oldItem.path.equals(newItem.path);
    }
}
