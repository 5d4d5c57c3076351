package app.geofence;

import android.content.Context;
import android.content.IntentFilter;

import com.telmeno.models.GeofenceTransitionReceiver;

/**
 * Registers the geofence transition receiver as a non-exported receiver.
 */
public final class ReceiverRegistrar2 {

    /**
     * The receiver gets only broadcasts sent from within this app.
     */
    public static void registerReceiver(final Context context, final GeofenceTransitionReceiver receiver, final IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
