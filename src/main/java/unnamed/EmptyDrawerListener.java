/*
 * A DrawerLayout listener whose four callbacks all have empty bodies, so registering it leaves
 * open, close, slide and state events unhandled.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

public final class EmptyDrawerListener implements DrawerLayout.DrawerListener {
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }
}
