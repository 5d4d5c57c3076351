package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds the foreground and wake-up notifications of the location services; on O and later they
 * go to one low-importance channel. Tapping one opens the app.
 */
public final class NotificationFactory {
    private NotificationFactory() {
    }

    /** Creates the channel on O and later (once) and gives its id. */
    public static String getChannelId(Context context) {
        String id = context.getPackageName() + ".location";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW));
            }
        }
        return id;
    }

    /** Opens the app's launch activity; null when it has none. */
    public static PendingIntent createContentIntent(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null ? null : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
    }

    public static Notification createNotification(Context context, String title, String text, int icon, String channelId) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        return builder.setContentTitle(title).setContentText(text).setSmallIcon(icon)
                .setContentIntent(createContentIntent(context)).setOngoing(true).build();
    }
}
