/*
 * Reacts to LiveData changes according to action. Actions 0 and 1 ignore the new value and have
 * the owning ReadyViewModel recompute its ready state. Any other action treats the owner as a
 * CameraPage and may refresh the camera.
 */
package unnamed;

import androidx.lifecycle.Observer;

import site.zallavo.smartcamera.pages.CameraPage;

public final class CameraStateObserver implements Observer
{
    public final Object owner;
    public final int action;

    public CameraStateObserver(Object owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object o)
    {
        switch (this.action)
        {
            case 0:
                Boolean ready = (Boolean) o;
                ((ReadyViewModel) this.owner).updateReady();
                break;
            case 1:
                Boolean available = (Boolean) o;
                ((ReadyViewModel) this.owner).updateReady();
                break;

            default:
                CameraPage page = (CameraPage) this.owner;
                Boolean trigger = (Boolean) o;
                // Only a real true triggers a refresh; null and false do nothing.
                if (trigger != null && trigger.booleanValue())
                {
                    page.refreshCamera();
                }
        }

    }
}
