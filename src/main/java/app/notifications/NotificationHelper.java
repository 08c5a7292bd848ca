/*
 * Wraps the system NotificationManager: createChannel registers a channel on Android 8 and above,
 * and notify builds a notification on a channel id and posts it with a tap action that starts an
 * activity. On those versions the channel must be created before notify uses its id, or the system
 * does not show the notification.
 */
package app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talriria.bibliques.R;

/**
 * Creates the app's notification channel and posts notifications on it.
 */
public class NotificationHelper {
    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Channels exist from Android 8; below that nothing is created.
     */
    public void createChannel(String id, String name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts a notification on the channel; tapping it starts the given intent.
     */
    public void notify(int id, String channelId, String title, String text, Intent intent) {
        // The notification id is also the request code, so posts with the same id share one
        // PendingIntent and FLAG_UPDATE_CURRENT gives it the newest intent's extras;
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
