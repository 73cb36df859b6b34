/*
 * Once the texture view held as the handler's target has been laid out, inserts the handler's
 * payload view just above it as a transparent black overlay of the same size. It waits for a
 * layout pass so getWidth and getHeight return measured sizes. It unregisters itself first, so
 * later layouts do not add the view again.
 */
package unnamed;

import android.graphics.Color;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ChatTaskHandler holder;

    public OverlayLayoutListener(ChatTaskHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onGlobalLayout() {
        ((TextureView) this.holder.target).getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // overlay copies the size and constraints of the texture view
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(((TextureView) holder.target).getWidth(), ((TextureView) holder.target).getHeight());
        // Copies the four edge constraints and the dimension ratio, so the overlay is anchored to
        // the same parent edges as the texture view. The texture view's params must be
        // ConstraintLayout params for these casts.
        params.topToTop = ((ConstraintLayout.LayoutParams) ((TextureView) holder.target).getLayoutParams()).topToTop;
        params.bottomToBottom = ((ConstraintLayout.LayoutParams) ((TextureView) holder.target).getLayoutParams()).bottomToBottom;
        params.startToStart = ((ConstraintLayout.LayoutParams) ((TextureView) holder.target).getLayoutParams()).startToStart;
        params.endToEnd = ((ConstraintLayout.LayoutParams) ((TextureView) holder.target).getLayoutParams()).endToEnd;
        params.dimensionRatio = ((ConstraintLayout.LayoutParams) ((TextureView) holder.target).getLayoutParams()).dimensionRatio;

        ((View)holder.payload).setLayoutParams(params);
        ((View)holder.payload).setBackgroundColor(Color.BLACK);
        ((View)holder.payload).setAlpha(0.0F);

        ViewGroup parent = (ViewGroup)((TextureView) holder.target).getParent();
        // Adding at the texture view's index plus one places the overlay directly after it among
        // the parent's children, so it is drawn on top.
        parent.addView((View)holder.payload, parent.indexOfChild((TextureView) holder.target) + 1);
    }
}
