// Stand-in for the EasyFloat library (com.lzf.easyfloat), written for this project from its call sites.
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.View;

import com.lzf.easyfloat.core.FloatingWindowHelper;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating views over an activity, kept by tag. Use on the UI thread:
 * EasyFloat.with(activity).setLayout(id, invokeView).setTag(tag)...show(); later getFloatView(tag),
 * isShow(tag), dismiss(tag).
 */
public final class EasyFloat {
    private static final Map<String, FloatingWindowHelper> FLOATS = new HashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** The float's root view, or null if no float has this tag. */
    public static View getFloatView(String tag) {
        FloatingWindowHelper helper = FLOATS.get(tag);
        return helper == null ? null : helper.layout;
    }

    /** True if a float has this tag and its view is visible. */
    public static boolean isShow(String tag) {
        View view = getFloatView(tag);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Removes the float with this tag, if any, and calls its dismiss callback. */
    public static void dismiss(String tag) {
        FloatingWindowHelper helper = FLOATS.remove(tag);
        if (helper == null) {
            return;
        }
        helper.remove();
        if (helper.callbacks != null) {
            helper.callbacks.dismiss();
        }
    }

    /** Settings of one float; show() creates it. */
    public static final class Builder {
        private final FloatingWindowHelper helper;

        Builder(Activity activity) {
            helper = new FloatingWindowHelper(activity);
        }

        /** invokeView (may be null) is called with the float's root view once show() made it. */
        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            helper.layoutId = layoutId;
            helper.invokeView = invokeView;
            return this;
        }

        public Builder setTag(String tag) {
            helper.tag = tag;
            return this;
        }

        /** When set, the float is placed by gravity in the content view and the location is not used. */
        public Builder setGravity(int gravity) {
            helper.gravity = gravity;
            return this;
        }

        /** Top-left position in the content view, used when no gravity is set. */
        public Builder setLocation(int x, int y) {
            helper.locationX = x;
            helper.locationY = y;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            helper.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            helper.sidePattern = sidePattern;
            return this;
        }

        /** The stand-in does not animate; callers only pass null. */
        public Builder setAnimator(Object animator) {
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            helper.callbacks = callbacks;
            return this;
        }

        /**
         * Adds the float. A float already kept under the same tag is dismissed first. The float is
         * kept by tag before createdResult runs, so getFloatView works inside that callback.
         */
        public void show() {
            dismiss(helper.tag);
            boolean created = helper.createWindow();
            if (created) {
                FLOATS.put(helper.tag, helper);
                if (helper.invokeView != null) {
                    helper.invokeView.invoke(helper.layout);
                }
            }
            if (helper.callbacks != null) {
                helper.callbacks.createdResult(created, created ? null : "activity has no content view", helper.layout);
                if (created) {
                    helper.callbacks.show(helper.layout);
                }
            }
        }
    }
}
