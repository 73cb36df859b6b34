/*
 * A Runnable whose run method has no effect.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
            @Override
            public void run() {
                // 不做任何操作
            }
        }
