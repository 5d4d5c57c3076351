/*
 * Forwards geofence transitions from Play services to AndroidGeofencingService. The intent is
 * parsed into a GeofencingEvent, and only enter and exit transitions pass. The request ids of the
 * triggering geofences go into the "geofences" extra, with "event" set to "enter" or "exit".
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

import java.util.ArrayList;

/**
 * Receives the OS geofence transitions that GeofencingManager registered and starts
 * AndroidGeofencingService with the event ("enter" or "exit") and the ids of the geofences.
 */
public final class GeofenceTransitionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Error events, a null event and a null trigger list start no service; the null check on
        // the event comes first so that no getter is called on null.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) return;
        int transition = event.getGeofenceTransition();
        if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) return;
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences()) ids.add(geofence.getRequestId());
        Intent service = new Intent(context, AndroidGeofencingService.class);
        service.putExtra("event", transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit");
        service.putStringArrayListExtra("geofences", ids);
        context.startService(service);
    }
}
