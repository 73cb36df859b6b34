package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes the touches that reach the pager itself, so they never turn into a swipe.
 */
public final class ViewPagerTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
