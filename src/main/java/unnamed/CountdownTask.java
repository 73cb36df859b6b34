/*
 * Runnable whose mode picks one of two jobs, with untyped arguments. Mode 0 moves pending choices
 * into a ChatMessage and marks it selected. Any other mode counts a button's enable delay down
 * once a second, reposting itself on the given handler until the count runs out.
 */
package unnamed;

import android.os.Handler;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import site.zallavo.smartcamera.javabean.ChatMessage;

public final class CountdownTask implements Runnable {

    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public CountdownTask(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChatMessage message = (ChatMessage) this.first;
                // Copies before clearing, so the message keeps the choices after the source list
                // is emptied.
                message.choices = new ArrayList((ArrayList) this.second);
                ((ArrayList) this.second).clear();
                message.isSelected = true;
                AtomicReference ref = (AtomicReference) this.third;
                ((List) ref.get()).clear();
                ref.set(null);
                return;
            default:
                Button button = (Button) this.second;
                // A count of 3 shows 2, then 1 in the label; the third run reaches 0 and enables
                // the button.
                int remaining = ((AtomicInteger) this.first).decrementAndGet();
                if (remaining > 0) {
                    button.setText("确认 (" + remaining + "秒)");
                    ((Handler) this.third).postDelayed(this, 1000L);
                } else {
                    button.setText("确认");
                    button.setEnabled(true);
                }
        }
    }
}
