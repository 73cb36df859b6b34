/*
 * Stores one received value on a target chosen by action. Action 0 gives an ImageView to the
 * FavoritesFragment reached through an ActionRunnable and its PrefsHelper. Any other action copies
 * a Boolean onto a TemplatePagePhoto's isSelected.
 */
package unnamed;

import android.widget.ImageView;

import java.util.function.Consumer;

import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.TemplatePage;

public final class TemplatePhotoConsumer implements Consumer
{
    public final int action;
    public final Object target;

    public TemplatePhotoConsumer(Object target, int action)
    {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void accept(Object o)
    {
        Object object = this.target;
        Object arg = o;
        switch (action)
        {
            case 0:
                ActionRunnable runnable = (ActionRunnable) object;
                ImageView imageView = (ImageView) arg;
                ((FavoritesFragment) ((PrefsHelper) runnable.source).target).imageView = imageView;
                break;

            default:
                ApiCallback callback = (ApiCallback) object;
                Boolean checked = (Boolean) arg;
                // Unboxing means a null value throws here, before anything is stored.
                boolean selected = checked;
                int flag = TemplatePage.defaultFlag;
                ((TemplatePagePhoto) callback.target).isSelected = selected;
        }

    }
}
