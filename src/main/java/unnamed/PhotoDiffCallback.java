/*
 * Tells DiffUtil how to match and compare MyPagePhoto items when a photo list is updated.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class PhotoDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areItemsTheSame(Object oldObject, Object newObject) {
        // Two photos are treated as the same item only when their updateTime values are equal, so
        // distinct photos with the same time are matched as one item.
        MyPagePhoto oldItem = (MyPagePhoto) oldObject;
        MyPagePhoto newItem = (MyPagePhoto) newObject;
        // 使用时间戳判断是否为同一照片
        return oldItem.updateTime == newItem.updateTime;
    }

    @Override
    public final boolean areContentsTheSame(Object oldObject, Object newObject) {
        // Contents match when the paths are equal; a null path on the old item throws
        // NullPointerException.
        MyPagePhoto oldItem = (MyPagePhoto) oldObject;
        MyPagePhoto newItem = (MyPagePhoto) newObject;
        // 比较路径是否相同
        return oldItem.path.equals(newItem.path);
    }
}
