/*
 * Applies the result of a favorite toggle on a template detail page, with the branch chosen by
 * mode. Mode 0 unchecks the checkbox and marks the page as not favorited. If the page has a
 * favHelper, it also starts two background tasks: a DatabaseRunnable on a key built from the
 * default photo's times, and a PhotoDaoRunnable on the model photo. Any other mode puts the
 * checkbox back to checked and shows a toast asking the user to check network settings. Both
 * branches clear the handler's photoList and set an OK result that carries imageId, templateId and
 * the new favorite state, so the calling screen can bring its own list in line.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.TemplateDetailPage;

final public class FavToggleTask implements Runnable {
    public final ChatResponseHandler holder;
    /**
     * 0 selects the unfavorite branch; every other value selects the branch that restores the
     * favorited state.
     */
    public final int mode;

    public FavToggleTask(ChatResponseHandler holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ChatResponseHandler handler = holder;
                MyPagePhoto photo = (MyPagePhoto) handler.defaultPhoto;
                ((CheckBox)handler.item).setChecked(false);
                TemplateDetailPage page = (TemplateDetailPage) handler.context;
                page.favState = false;
                ChatTaskHandler favHelper = page.favHelper;
                if (favHelper != null) {
                    // The key joins the two times with an underscore, so createTime 5 and
                    // updateTime 9 give "5_9".
                    String favKey = photo.createTime + "_" + photo.updateTime;
                    // Each executor is new, runs one task and is shut down at once. Shutdown lets
                    // that task finish but accepts no further work. The two tasks run on separate
                    // threads, so neither is guaranteed to finish before the other.
                    ExecutorService favExecutor = Executors.newSingleThreadExecutor();
                    Runnable deleteFavoriteTask = new DatabaseRunnable(favHelper, favKey, 1);
                    favExecutor.execute(deleteFavoriteTask);
                    favExecutor.shutdown();

                    ChatTaskHandler daoHelper = page.favHelper;
                    MyPagePhoto modelPhoto = (MyPagePhoto) handler.model;
                    ExecutorService photoExecutor = Executors.newSingleThreadExecutor();
                    Runnable photoTask = new PhotoDaoRunnable(daoHelper, modelPhoto, 1);
                    photoExecutor.execute(photoTask);
                    photoExecutor.shutdown();
                }
                // photoList is cleared on both outcomes.
                handler.photoList.clear();
                // The result reports newFavState false for this image and template, so the caller
                // can drop the item from its own favorites.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("imageId", page.imageId);
                resultIntent.putExtra("templateId", page.templateId);
                resultIntent.putExtra("newFavState", false);
                page.setResult(Activity.RESULT_OK, resultIntent);
                return;
            }
            // Taken for every mode other than 0. It undoes the optimistic change, and nothing is
            // written to the database.
            default: {
                ChatResponseHandler handler = holder;
                ((CheckBox)handler.item).setChecked(true);
                TemplateDetailPage page = (TemplateDetailPage) handler.context;
                page.favState = true;
                handler.photoList.clear();
                AppUtils.showToast(page, "请检测网络设置");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("imageId", page.imageId);
                resultIntent.putExtra("templateId", page.templateId);
                resultIntent.putExtra("newFavState", true);
                page.setResult(Activity.RESULT_OK, resultIntent);
            }
        }
    }
}
