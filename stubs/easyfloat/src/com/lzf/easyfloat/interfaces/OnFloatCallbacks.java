// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

/**
 * Life and touch events of one float, registered with EasyFloat.Builder.registerCallbacks.
 * All run on the UI thread.
 */
public interface OnFloatCallbacks {

    /** After show(): isCreated tells whether the float was added; msg says why not; view is the float. */
    void createdResult(boolean isCreated, String msg, View view);

    /** The float was added and is visible. */
    void show(View view);

    void hide(View view);

    /** The float was removed by EasyFloat.dismiss. */
    void dismiss();

    /** Every touch event the float receives. */
    void touchEvent(View view, MotionEvent event);

    /** While dragging: each move, and the release (ACTION_UP/ACTION_CANCEL) that ends the drag. */
    void drag(View view, MotionEvent event);

    /** After the drag ended and the float was docked (if a side pattern is set). */
    void dragEnd(View view);
}
