/*
 * Builds the app's notification channel with a fixed id and default importance, and sets its
 * description in a separate call. The channel object has no effect until it is registered with the
 * system's notification manager, and NotificationChannel needs API 26 or later.
 */
package unnamed;

import android.app.NotificationChannel;

import androidx.core.app.NotificationManagerCompat;

public abstract class NotificationHelper {
    public static NotificationChannel createChannel() {
        return new NotificationChannel("my_channel_id", "我的应用通知", NotificationManagerCompat.IMPORTANCE_DEFAULT);
    }

    public static void applyDescription(NotificationChannel channel) {
        channel.setDescription("重要通知和更新");
    }
}
