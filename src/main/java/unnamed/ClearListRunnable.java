/*
 * Empties the owner's recommendedImages list when run. With any kind other than 0 it then posts a
 * follow-up task to the owner's page UI thread.
 */
package unnamed;

public final class ClearListRunnable implements Runnable {

    public final int kind;
    public final RecommendHandler owner;

    public ClearListRunnable(RecommendHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.recommendedImages.clear();
                break;
            default:
                owner.recommendedImages.clear();

                // The follow-up task is posted only after the list has been cleared.
                owner.page.runOnUiThread(new TaskRunnable(this, 6));
        }
    }
}
