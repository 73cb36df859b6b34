// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.widget.ParentFrameLayout;

/**
 * One float: its settings (filled in by EasyFloat.Builder), its view, and the drag handling.
 * The float is added to the activity's content FrameLayout (android.R.id.content), so it lives
 * and dies with that activity (ShowPattern.CURRENT_ACTIVITY).
 */
public class FloatingWindowHelper {
    public final Activity activity;
    public int layoutId;
    public String tag;
    /** 0 = not set: the float is then placed at (locationX, locationY) from the top left. */
    public int gravity;
    public int locationX;
    public int locationY;
    public ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
    public SidePattern sidePattern;
    public OnFloatCallbacks callbacks;
    public OnInvokeView invokeView;

    /** The float's root view; null until createWindow succeeded. */
    public ParentFrameLayout layout;
    public boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    /** Told whether a window was created (see c). */
    public interface CreateCallback {
        void onCreate(boolean created);
    }

    public FloatingWindowHelper(Activity activity) {
        this.activity = activity;
    }

    /** Inflates the layout and adds it to the activity content. False if there is no content view. */
    public boolean createWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        layout = new ParentFrameLayout(activity);
        layout.helper = this;
        LayoutInflater.from(activity).inflate(layoutId, layout, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gravity != 0) {
            params.gravity = gravity;
        } else {
            params.gravity = Gravity.TOP | Gravity.START;
            layout.setTranslationX(locationX);
            layout.setTranslationY(locationY);
        }
        content.addView(layout, params);
        return true;
    }

    /** Takes the float out of the activity content. */
    public void remove() {
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    /** Called by ParentFrameLayout for every touch event, before its children see it. */
    public void onTouch(ParentFrameLayout view, MotionEvent event) {
        if (callbacks != null) {
            callbacks.touchEvent(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                    if (Math.abs(event.getRawX() - downX) <= slop && Math.abs(event.getRawY() - downY) <= slop) {
                        break;
                    }
                    dragging = true;
                }
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (callbacks != null) {
                    callbacks.drag(view, event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                if (callbacks != null) {
                    callbacks.drag(view, event);
                }
                b(this, view);
                // Cleared after the children's dispatch of this event, which still needs it set.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dragging = false;
                    }
                });
                if (callbacks != null) {
                    callbacks.dragEnd(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Docks the dropped float to the nearer of the left and right edges of its parent when the
     * side pattern is RESULT_HORIZONTAL. Name kept as the merged library branch in TaskRunnable.2
     * (case 28) calls it.
     */
    public static void b(FloatingWindowHelper helper, ParentFrameLayout layout) {
        if (helper.sidePattern != SidePattern.RESULT_HORIZONTAL || !(layout.getParent() instanceof View)) {
            return;
        }
        int parentWidth = ((View) layout.getParent()).getWidth();
        float left = layout.getLeft() + layout.getTranslationX();
        if (left + layout.getWidth() / 2f < parentWidth / 2f) {
            layout.setTranslationX(-layout.getLeft());
        } else {
            layout.setTranslationX(parentWidth - layout.getWidth() - layout.getLeft());
        }
    }

    /**
     * Creates the helper's window and tells the callback whether it worked. Name kept as the
     * merged library branch in TaskRunnable.2 (case 27) calls it; nothing else uses it.
     */
    public static void c(CreateCallback callback, FloatingWindowHelper helper) {
        callback.onCreate(helper.createWindow());
    }
}
