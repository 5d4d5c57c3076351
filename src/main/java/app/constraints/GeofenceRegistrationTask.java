package app.constraints;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import app.geofence.GeofenceAddFailureListener;
import app.geofence.GeofenceAddSuccessListener;
import app.geofence.GeofencingManager;

import com.telmeno.models.GeofenceTransitionReceiver;

/**
 * Posted on the main thread by GeofencingManager.registerGeofences: adds the provider's geofences
 * to the OS geofencing client; transitions are broadcast to GeofenceTransitionReceiver.
 */
public final class GeofenceRegistrationTask implements Runnable {
    public final GeofencingManager manager;
    public final String providerKey;

    public GeofenceRegistrationTask(GeofencingManager manager, String providerKey) {
        this.manager = manager;
        this.providerKey = providerKey;
    }

    @Override
    public void run() {
        Intent intent = new Intent(manager.context, GeofenceTransitionReceiver.class)
                .setAction("android.intent.action.event_new_geofence_transition");
        // The OS adds the event to the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent transitions = PendingIntent.getBroadcast(manager.context, 0, intent, flags);
        manager.geofencingClient.addGeofences(manager.createGeofencingRequest(providerKey), transitions)
                .addOnSuccessListener(new GeofenceAddSuccessListener(manager, providerKey))
                .addOnFailureListener(new GeofenceAddFailureListener(manager, providerKey));
    }
}
