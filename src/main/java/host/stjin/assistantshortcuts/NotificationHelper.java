/*
 * Posts a single notification that opens EasterEggActivity when tapped. On Android O and later it
 * first creates a minimum-importance channel. Each call uses notification id 0, so a new
 * notification replaces the one before it.
 */
package host.stjin.assistantshortcuts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

class NotificationHelper {
    // the channel id can be anything
    private static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final Context mContext;

    NotificationHelper(Context context) {
        mContext = context;
    }

    void createNotification(String title, String message) {
        // Open Activity when clicking the notification
        Intent intent = new Intent(mContext, EasterEggActivity.class);
        // NEW_TASK is needed because mContext may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // refreshes its contents each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and higher require a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel's settings apply instead of the builder's. IMPORTANCE_MIN
            // plays no sound, so the sound set above only matters on older versions.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.getResources().getString(R.string.app_name), importance);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // Creating a channel that already exists is allowed, and it keeps any settings the
            // user has changed.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(0 /* Request Code */, mBuilder.build());
    }
}
