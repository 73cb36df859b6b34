// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lzf.easyfloat.core.FloatingWindowHelper;

/**
 * Root of one float: holds the inflated layout and hands every touch to its helper. Once the
 * helper is dragging, the gesture is taken from the children, so a drag does not also click them.
 */
public class ParentFrameLayout extends FrameLayout {
    public FloatingWindowHelper helper;

    public ParentFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (helper != null) {
            helper.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return helper != null && helper.dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the rest of the gesture coming here when no child took the down event.
        return true;
    }
}
