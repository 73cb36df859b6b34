/*
 * Applies a float value from a posted task. Mode 0 sets a filter renderer's strength and requests
 * a GL redraw. Mode 1 and the default resize a RecyclerView or a refresh layout to a fraction of
 * the real screen height. The resize branches first check that the fragment is still added and has
 * its views, and they swallow any exception.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ViewHeightRunnable implements Runnable {
    public final int mode;
    public final Object target;
    /**
     * In mode 0 this is a filter strength, not a height. In the other modes it is a fraction of
     * the real screen height.
     */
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
                final FilterPreviewRenderer filterRenderer = ((FilterPreviewRenderer) target);
                filterRenderer.strength = heightRatio;
                filterRenderer.glView.requestRender();
                break;
            case 1:
                var worksFragment = ((FindIdeaWorksFragment) target);
                var worksRatio = heightRatio;
                try {
                    if (worksFragment.recyclerView != null && worksFragment.getView() != null && worksFragment.isAdded() && !worksFragment.isDetached()) {
                        // The cast requires the RecyclerView's parent to be a ConstraintLayout.
                        // Any other layout params throw here, and the catch block below swallows
                        // the exception.
                        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) worksFragment.recyclerView.getLayoutParams();
                        if (params != null) {
                            // 计算目标高度
                            int targetPx = (int) (worksRatio * AppUtils.getRealHeight(worksFragment.getContext()));
                            // For example, a ratio of 0.5 on a real height of 2400 px gives 1200
                            // px. The int cast truncates any fractional pixel.
                            params.height = targetPx;
                            worksFragment.recyclerView.setLayoutParams(params);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                var firstPage = ((FirstPageFragment) target);
                var pageRatio = heightRatio;
                try {
                    if (firstPage.refreshLayout != null && firstPage.rootView != null && firstPage.isAdded() && !firstPage.isDetached()) {
                        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) firstPage.refreshLayout.getLayoutParams();
                        // Same rule as mode 1, but the screen height is read through rootView's
                        // context and rootView stands in for the attached-view check.
                        if (params != null) {
                            // 计算目标高度
                            int targetPx = (int) (pageRatio * AppUtils.getRealHeight(firstPage.rootView.getContext()));
                            params.height = targetPx;
                            firstPage.refreshLayout.setLayoutParams(params);
                        }
                    }
                } catch (Exception ignored) {
                }
        }
    }
}
