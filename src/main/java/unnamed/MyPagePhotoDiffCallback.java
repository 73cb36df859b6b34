/*
 * Tells DiffUtil how to compare an old and a new list, each read as MyPagePhoto items. Both
 * identity and content are decided only by equal path strings. A photo whose other fields change
 * while its path stays the same therefore produces no change notification.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import site.zallavo.smartcamera.javabean.MyPagePhoto;

public final class MyPagePhotoDiffCallback extends DiffUtil.Callback {
    public final List newList;
    public final ArrayList oldList;

    public MyPagePhotoDiffCallback(ArrayList oldList, ArrayList newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final int getOldListSize() {
        return this.oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return ((MyPagePhoto)this.oldList.get(oldItemPosition)).path.equals(((MyPagePhoto)this.newList.get(newItemPosition)).path);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return ((MyPagePhoto)this.oldList.get(oldItemPosition)).path.equals(((MyPagePhoto)this.newList.get(newItemPosition)).path);
    }
}
