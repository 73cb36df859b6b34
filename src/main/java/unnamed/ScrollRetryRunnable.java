package unnamed;

/**
 * Tries the sheet scroll again with the retry count raised by one.
 */
public final class ScrollRetryRunnable implements Runnable {
    public final FindIdeaBottomSheetFragment owner;
    public final int targetState;
    public final int retryCount;

    public ScrollRetryRunnable(FindIdeaBottomSheetFragment owner, int targetState, int retryCount) {
        this.owner = owner;
        this.targetState = targetState;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        owner.scrollSheetContent(targetState, retryCount + 1);
    }
}
