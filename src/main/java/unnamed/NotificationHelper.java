/*
 * Posts the joiner's notifications on one channel through the system NotificationManager. The
 * constructor keeps only the application context and, from API 26, registers the channel; each
 * notification opens the given intent when tapped.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import zalledex.djnamemixer.R;

/**
 * The joiner's notifications, shared by AudioMergerActivity and MyService.
 */
public class NotificationHelper {
    public static final String CHANNEL = "joiner";
    public static NotificationHelper instance;
    public final Context context;
    public NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        // The application context keeps no activity alive.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Registering an existing channel id again does not add a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, this.context.getString(R.string.mp3_joiner), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * A notification that opens the intent's screen when tapped.
     */
    public void showNotification(String title, String text, String subText, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 means each new notification replaces the previous one; auto-cancel
        // removes it on tap.
        notificationManager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
