/*
 * A WebView that stops its parent from intercepting touch events whenever its content can scroll
 * vertically in either direction. Content that cannot scroll leaves interception to the enclosing
 * container as usual.
 */
package site.zallavo.smartcamera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollableWebView extends WebView {
    public NestedScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 禁止父View拦截触摸事件，让WebView自己处理滚动
        if (canScrollVertically(-1) || canScrollVertically(1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
