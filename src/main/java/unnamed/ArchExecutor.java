/*
 * An Executor whose kind picks where commands run: 0 posts to the main thread, 1 hands them to
 * ArchTaskExecutor's disk-IO pool, and any other value runs them at once on the calling thread.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class ArchExecutor implements Executor {
    public final int kind;

    public ArchExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable command) {
        switch (kind) {
            case 0:
                ArchTaskExecutor.getInstance().postToMainThread(command);
                break;
            case 1:
                ArchTaskExecutor.getInstance().executeOnDiskIO(command);
                break;
            default:
                command.run();
        }
    }
}
