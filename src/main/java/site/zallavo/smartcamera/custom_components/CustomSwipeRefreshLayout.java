/*
 * Pull-to-refresh layout that only passes its context and XML attributes to SwipeRefreshLayout, so
 * it inflates from layouts with the library's behavior unchanged.
 */
package site.zallavo.smartcamera.custom_components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public CustomSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
