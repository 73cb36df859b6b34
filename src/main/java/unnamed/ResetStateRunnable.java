/*
 * Moves a FindIdeaBottomSheetFragment from tab index 0 to 4 and reports the new value through
 * onSheetStateChanged. Both modes do the same. Any index other than 0 is left alone, so a second
 * run after the change does nothing.
 */
package unnamed;

public final class ResetStateRunnable implements Runnable {
    public ResetStateRunnable(FindIdeaBottomSheetFragment fragment, int mode) {
        this.mode = mode;
        this.host = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
        case 0:
            FindIdeaBottomSheetFragment sheet = this.host;
            if (sheet.tabIndex == 0) {
                sheet.tabIndex = 4;
                sheet.onSheetStateChanged(sheet.tabIndex);
            }
            break;
        default:
            sheet = this.host;
            if (sheet.tabIndex == 0) {
                sheet.tabIndex = 4;
                sheet.onSheetStateChanged(sheet.tabIndex);
            }
            break;
        }
    }

    public final int mode;
    public final FindIdeaBottomSheetFragment host;
}
