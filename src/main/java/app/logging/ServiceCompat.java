/*
 * Promotes a service to the foreground with the given notification id and notification.
 */
package app.logging;

import android.app.Notification;
import android.app.Service;

public final class ServiceCompat {
    public static void startForegroundCompat(Service service, int notificationId, Notification notification) {
        // The third argument is the foreground service type bitmask taken by this three-argument
        // overload.
        service.startForeground(notificationId, notification, 16);
    }
}
