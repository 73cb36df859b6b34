package unnamed;

public final class ResetStateRunnable implements Runnable {
    public ResetStateRunnable(FindIdeaBottomSheetFragment fragment, int i) {
        mode = i;
        this.host = fragment;
    }

    @Override
    public final void run() {
        // Both modes act the same: tabIndex 0 becomes 4 and is passed to the sheet handler, and
        // any other value is left alone.
        switch (this.mode) {
        case 0:
            FindIdeaBottomSheetFragment h = this.host;
            if (h.tabIndex == 0) {
                h.tabIndex = 4;
                h.onSheetStateChanged(h.tabIndex);
            }
            break;
        default:
            h = this.host;
            if (h.tabIndex == 0) {
                h.tabIndex = 4;
                h.onSheetStateChanged(h.tabIndex);
            }
            break;
        }
    }

    public final int mode;
    public final FindIdeaBottomSheetFragment host;
}
