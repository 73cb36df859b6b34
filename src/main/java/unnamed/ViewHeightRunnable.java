package unnamed;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Mode 0 sets the filter strength. Mode 1 and any other mode set a list's height to heightRatio
 * times the real screen height.
 */
public final class ViewHeightRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final float heightRatio;

    public ViewHeightRunnable(Object target, float heightRatio, int mode) {
        this.mode = mode;
        this.target = target;
        this.heightRatio = heightRatio;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                final FilterRenderer2 filterRenderer = ((FilterRenderer2) target);
                filterRenderer.strength = heightRatio;
                // Asks for a redraw so the next frame uses the new strength.
                filterRenderer.glView.requestRender();
                break;
            case 1:
                var x2 = ((FindIdeaWorksFragment) target);
                var pxx = heightRatio;
                try {
                    // Skips the change when the view is gone or the fragment is not attached.
                    if (x2.recyclerView != null && x2.getView() != null && x2.isAdded() && !x2.isDetached()) {
                        // The cast requires ConstraintLayout params. Any other type throws, the
                        // catch below swallows it, and the height stays unchanged.
                        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) x2.recyclerView.getLayoutParams();
                        if (params != null) {
                            // 计算目标高度
                            int targetPx = (int) (pxx * AppUtils.getRealHeight(x2.getContext()));
                            // For example, ratio 0.5 and a real height of 2400 px give 1200 px.
                            // The int cast truncates.
                            params.height = targetPx;
                            // The new height takes effect only once the params are set back on the
                            // view.
                            x2.recyclerView.setLayoutParams(params);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                var x1 = ((FirstPageFragment) target);
                var px = heightRatio;
                try {
                    if (x1.refreshLayout != null && x1.rootView != null && x1.isAdded() && !x1.isDetached()) {
                        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) x1.refreshLayout.getLayoutParams();
                        if (params != null) {
                            // 计算目标高度
                            int targetPx = (int) (px * AppUtils.getRealHeight(x1.rootView.getContext()));
                            params.height = targetPx;
                            x1.refreshLayout.setLayoutParams(params);
                        }
                    }
                } catch (Exception ignored) {
                }
        }
    }
}
