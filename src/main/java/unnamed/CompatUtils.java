/*
 * Thin static wrappers around API 29 framework calls on RenderNode, Window, SSLSockets and the
 * view-level saveAttributeDataForStyleable, so callers need no lint suppression of their own.
 * NewApi is suppressed rather than checked, and nothing here reads Build.VERSION, so every caller
 * must make sure the device runs API 29 or later; only enableSessionTickets carries RequiresApi,
 * which lint enforces at its call sites.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;
import android.view.Window;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import javax.net.ssl.SSLSocket;

// =========================================================================
//  需要 API 29+ 的兼容方法
// =========================================================================
public abstract class CompatUtils {

    /**
     * Node alpha applies when the node is drawn, without re-recording its content.
     */
    @SuppressLint("NewApi")
    public static void setRenderNodeAlpha(RenderNode node, float alpha) {
        node.setAlpha(alpha);
    }

    /**
     * Places the node at the origin: width 200 and height 100 give bounds (0, 0, 200, 100).
     */
    @SuppressLint("NewApi")
    public static void setRenderNodeSize(RenderNode node, int width, int height) {
        node.setPosition(0, 0, width, height);
    }

    /**
     * Unlike setRenderNodeSize, the caller gives all four edges, so the node can be offset from
     * the origin.
     */
    @SuppressLint("NewApi")
    public static void setRenderNodeBounds(RenderNode node, int left, int top, int right, int bottom) {
        node.setPosition(left, top, right, bottom);
    }

    /**
     * Forces an offscreen layer for the node; the paint's alpha and blend settings apply when that
     * layer is composited.
     */
    @SuppressLint("NewApi")
    public static void enableCompositingLayer(RenderNode node, Paint paint) {
        node.setUseCompositingLayer(true, paint);
    }

    /**
     * Turns off the scrim the system may add behind a transparent status bar to keep contrast.
     */
    @SuppressLint("NewApi")
    public static void disableStatusBarContrastEnforced(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /**
     * Passes defStyleRes with defStyleAttr 0; the offset variant below passes defStyleAttr with
     * defStyleRes 0, and their bodies differ in nothing else.
     */
    @SuppressLint({"NewApi", "RestrictedApi"})
    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout,
                                               Context context,
                                               int[] attrs,
                                               AttributeSet attributeSet,
                                               TypedArray typedArray,
                                               int defStyleRes) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, 0, defStyleRes);
    }

    /**
     * Lets TLS sessions on this socket resume with session tickets.
     */
    @RequiresApi(29)
    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    /**
     * Marks the node as having overlapping content, so alpha is applied to the node as a whole
     * rather than to each draw call.
     */
    @SuppressLint("NewApi")
    public static void enableOverlappingRendering(RenderNode node) {
        node.setHasOverlappingRendering(true);
    }

    @SuppressLint({"NewApi", "RestrictedApi"})
    public static void saveStyleableAttributesOffset(CoordinatorLayout coordinatorLayout,
                                                     Context context,
                                                     int[] attrs,
                                                     AttributeSet attributeSet,
                                                     TypedArray typedArray,
                                                     int defStyleAttr) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, 0);
    }
}
