package com.telmeno.naosdk.api.external;

/** Geofencing listener that also hears geofence enter and exit. */
public interface NAOGeofenceListener extends NAOGeofencingListener {
    void onEnterGeofence(int geofenceId, String geofenceName);

    void onExitGeofence(int geofenceId, String geofenceName);
}
