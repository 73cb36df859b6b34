/*
 * Receives the result of a favourite request made from TemplateDetailPage. Failure posts
 * FavoriteToggleRunnable mode 1 to the UI thread. Success first runs the database tasks when the
 * page has a favourites helper, then posts mode 0 and clears the page's items.
 */
package unnamed;

import android.widget.CheckBox;

import java.util.concurrent.Executors;

import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.TemplateDetailPage;

public final class TemplateSelectCallback implements ActionResponseHandler {
    public final TemplateDetailPage page;
    public final MyPagePhoto sourcePhoto;
    public final MyPagePhoto targetPhoto;
    public final CheckBox checkBox;

    public TemplateSelectCallback(TemplateDetailPage templateDetailPage, MyPagePhoto myPagePhoto, MyPagePhoto otherPhoto, CheckBox checkBox) {
        this.page = templateDetailPage;
        this.sourcePhoto = myPagePhoto;
        this.targetPhoto = otherPhoto;
        this.checkBox = checkBox;
    }

    @Override
    public final void onFailure() {
        this.page.runOnUiThread(new FavoriteToggleRunnable(this, 1));
    }

    @Override
    public final void onSuccess() {
        TemplateDetailPage templateDetailPage = this.page;
        ChatTaskHandler userFavorites = templateDetailPage.favHelper;
        if (userFavorites != null) {
            MyPagePhoto myPagePhoto = this.sourcePhoto;
            // The key joins the two timestamps, so `createTime` 12 and `updateTime` 34 give
            // "12_34".
            String key = myPagePhoto.createTime + "_" + myPagePhoto.updateTime;
            // Each task gets its own single-thread executor, so the two can finish in either order
            // relative to each other and to the UI update.
            Executors.newSingleThreadExecutor().execute(new DatabaseRunnable(userFavorites, key, 0));
            Executors.newSingleThreadExecutor().execute(new PhotoDaoRunnable(userFavorites, this.targetPhoto, 0));
        }
        templateDetailPage.runOnUiThread(new FavoriteToggleRunnable(this, 0));
        // The clear runs at once on the calling thread, possibly before the posted runnable
        // executes.
        templateDetailPage.items.clear();
    }
}
