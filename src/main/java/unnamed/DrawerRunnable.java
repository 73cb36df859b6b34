/*
 * Runs one of two UI actions on a MyPage. Action 0 posts a ViewUpdateTask to the drawer fragment's
 * login button. Any other action closes the end drawer and hides the delete progress on the main
 * content fragment.
 */
package unnamed;

import androidx.core.view.GravityCompat;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.MyPage;

public final class DrawerRunnable implements Runnable {
    public final int action;
    public final MyPage page;

    public DrawerRunnable(MyPage page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void run() {
        switch(action){
            case 0:
                // Nothing is posted when drawer_container holds no fragment.
                MainDrawerFragment fragment = (MainDrawerFragment) this.page.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
                if (fragment != null) fragment.loginButton.post(new ViewUpdateTask(false, 0,fragment));
                break;
            default: this.page.drawerLayout.closeDrawer(GravityCompat.END);

                // The instanceof check below is also false for null, so an empty content container
                // is skipped.
                Object mpf = page.getSupportFragmentManager().findFragmentById(R.id.content_container);

                if (mpf instanceof MainPageFragment) {
                    ((MainPageFragment) mpf).setDeleteProgressHidden(true);
                }

        }

    }
}
