/*
 * Works on the fragment reached through the helper's ChatTask. Action 0 shows an upload-failure
 * toast; any other action refills the works adapter.
 */
package unnamed;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.MyWorksPhoto;

public final class SheetWorksListRunnable implements Runnable
{
    public final PrefsHelper helper;
    public final int action;

    public SheetWorksListRunnable(PrefsHelper helper, int action)
    {
        this.action = action;
        this.helper = helper;
    }

    @Override
    public final void run()
    {
        switch (this.action)
        {
            default:
                FindIdeaWorksFragment fragment = (FindIdeaWorksFragment) ((ChatTask) this.helper.target).first;
                MyWorksAdapter adapter = fragment.adapter;
                ArrayList works = fragment.photos;
                // The adapter's list is rebuilt as one empty MyWorksPhoto placeholder at index 0
                // followed by the fragment's photos. With 3 photos it holds 4 items, and the
                // insert notice covers positions 1 to 3.
                ArrayList items = adapter.works;
                items.clear();
                items.add(new MyWorksPhoto());
                items.addAll(works);
                adapter.notifyDataSetChanged();

                fragment.adapter.notifyItemRangeInserted(1, fragment.photos.size());
                break;

            case 0:
                AppUtils.showToast(((FindIdeaWorksFragment) ((ChatTask) this.helper.target).first).getContext(), "上传作品失败,请检测网络设置");
        }

    }
}
