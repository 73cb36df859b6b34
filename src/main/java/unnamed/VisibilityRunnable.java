/*
 * Changes one progress indicator on a FilterStyleViewHolder, chosen by kind. 0 hides progressBar,
 * 1 hides the item view's circleProgressBar, and any other value shows progressBar again.
 */
package unnamed;

import android.view.View;

import site.zallavo.smartcamera.R;

public final class VisibilityRunnable implements Runnable {

    public final int kind;

    public final FilterStyleViewHolder holder;

    public VisibilityRunnable(FilterStyleViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                this.holder.progressBar.setVisibility(View.GONE);
                break;
            }
            case 1: {
                // Looked up by id on each run; if the item layout lacks circleProgressBar,
                // findViewById returns null and this throws.
                this.holder.itemView.findViewById(R.id.circleProgressBar).setVisibility(View.GONE);
                break;
            }
            default: {
                this.holder.progressBar.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
