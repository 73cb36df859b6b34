/*
 * Static one-call wrappers around platform APIs. They build WindowInsets, either new or from
 * existing insets, and set their system, stable, tappable and gesture insets. They also create
 * RenderNodes named for main and shadow offscreen layers, and save ViewPager2 styleable attribute
 * data for view inspection.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.RenderNode;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.viewpager2.widget.ViewPager2;

public abstract class WindowCompatHelper {
    public static void setTappableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static RenderNode createMainOffscreenLayer() {
        // The name only labels the node for debugging and does not change how it draws.
        return new RenderNode("OffscreenLayer.main");
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void saveViewPagerAttributes(ViewPager2 pager, Context context, int[] styleableResId, AttributeSet set, TypedArray typedArray) {
        // Both the default style attribute and the default style resource are passed as 0.
        pager.saveAttributeDataForStyleable(context, styleableResId, set, typedArray, 0, 0);
    }

    public static RenderNode createShadowOffscreenLayer() {
        return new RenderNode("OffscreenLayer.shadow");
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }
}
