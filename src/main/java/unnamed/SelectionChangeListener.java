/*
 * Serves checkbox toggles for four screens from one class. The kind set at construction picks how
 * owner and item are cast and which selection lists change. Three kinds only add or remove entries
 * in the owner's lists. The template detail kind also checks for saved login data, then calls the
 * remote add or cancel favorites API, or opens the login page.
 */
package unnamed;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import site.zallavo.smartcamera.javabean.FavoriteRequest;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.MyWorksPhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.TemplateDetailPage;

public final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 means a FavPhotoAdapter with a MyPagePhoto, 1 a ManageWorksAdapter with a MyWorksPhoto,
     * and 2 a TemplateDetailPage with its CheckBox. Any other value means a TemplatePhotoAdapter
     * with a TemplatePagePhoto. A mismatched owner or item throws ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object item;

    public SelectionChangeListener(Object owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0: {
                final FavPhotoAdapter favPhotoAdapter = (FavPhotoAdapter) this.owner;
                final MyPagePhoto sourcePhoto = (MyPagePhoto) this.item;
                final ArrayList pending = favPhotoAdapter.pending;
                // Drops the first 30 characters of the path and throws
                // StringIndexOutOfBoundsException if the path is shorter.
                final String path = sourcePhoto.path.substring(30);
                final long creation = sourcePhoto.createTime;
                final long update = sourcePhoto.updateTime;
                // A fresh object is built on every toggle. ArrayList.remove(Object) compares with
                // equals, so unchecking removes the earlier entry only if MyPagePhoto's equals
                // compares these fields.
                final MyPagePhoto photo = new MyPagePhoto(creation, update, path);
                if (isChecked)
                    pending.add(photo);
                else
                    pending.remove(photo);
                break;
            }
            case 1:
                final ArrayList selected = ((ManageWorksAdapter) this.owner).selectedPhotos;
                final MyWorksPhoto myWorksPhoto = (MyWorksPhoto) this.item;
                // Keys are stored as strings, which compare by value, so the uncheck removes the
                // first matching entry.
                if (isChecked)
                    selected.add(myWorksPhoto.createTime + "");
                else
                    selected.remove(myWorksPhoto.createTime + "");
                break;
            case 2:
                final TemplateDetailPage templateDetailPage = (TemplateDetailPage) this.owner;
                final CheckBox checkBox = (CheckBox) this.item;
                final ArrayList favorites = templateDetailPage.items;
                final PrefsHelper prefsHelper = new PrefsHelper(templateDetailPage);
                // Saved preferences are treated as the login state. Without them, the box is reset
                // and the login page opens.
                if (prefsHelper.loadPrefs() != null) {
                    templateDetailPage.favState = isChecked;
                    // The request and the first photo use the URL minus its first 30 characters.
                    // The second photo keeps the full URL, and both are handed to the callbacks.
                    final FavoriteRequest favoriteRequest = new FavoriteRequest(templateDetailPage.imageUrl.substring(30), templateDetailPage.templateId);
                    final MyPagePhoto myPagePhoto = new MyPagePhoto(templateDetailPage.templateId, templateDetailPage.imageId, templateDetailPage.imageUrl.substring(30));
                    final MyPagePhoto fullUrlPhoto = new MyPagePhoto(templateDetailPage.templateId, templateDetailPage.imageId, templateDetailPage.imageUrl);
                    final ArrayList collection = new ArrayList();
                    collection.add(myPagePhoto);
                    // A cancel sends a fresh one-element list. An add appends to the page's items
                    // list and sends the whole list, so earlier requests go out again.
                    if (!isChecked) {
                        final String token = templateDetailPage.token;
                        final ChatResponseHandler cancelCallback = new ChatResponseHandler(templateDetailPage, checkBox, myPagePhoto, fullUrlPhoto, collection);
                        RemoteApi.cancelFavorites(collection, token, cancelCallback);
                    } else {
                        favorites.add(favoriteRequest);
                        favorites.size();
                        final String token = templateDetailPage.token;
                        final TemplateSelectCallback templateSelectCallback = new TemplateSelectCallback(templateDetailPage, myPagePhoto, fullUrlPhoto, checkBox);
                        RemoteApi.addFavorites(favorites, token, templateSelectCallback);
                        favorites.size();
                    }
                    favorites.size();
                } else {
                    checkBox.setChecked(false);
                    templateDetailPage.startActivity(new Intent(templateDetailPage, LoginPage.class));
                }
                break;
            // Catches every kind other than 0, 1 and 2.
            default: {
                final TemplatePhotoAdapter templatePhotoAdapter = (TemplatePhotoAdapter) this.owner;
                final TemplatePagePhoto templatePagePhoto = (TemplatePagePhoto) this.item;
                final ArrayList loadedPhotos = templatePhotoAdapter.loadedPhotos;
                final ArrayList selectedPhotos = templatePhotoAdapter.selectedPhotos;
                // The request keeps the shortened path while the photo keeps the full path. The
                // two lists are toggled together.
                final FavoriteRequest request = new FavoriteRequest(templatePagePhoto.path.substring(30), templatePagePhoto.createTime);
                final MyPagePhoto photo = new MyPagePhoto(templatePagePhoto.createTime, templatePagePhoto.updateTime, templatePagePhoto.path);
                if (isChecked) {
                    selectedPhotos.add(request);
                    loadedPhotos.add(photo);
                } else {
                    selectedPhotos.remove(request);
                    loadedPhotos.remove(photo);
                }
                selectedPhotos.size();
                break;
            }
        }
    }
}
