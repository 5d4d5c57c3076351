/*
 * Starts fused location updates and fans them out to IOSLocationRequestListener objects.
 * requestLocation requires ACCESS_FINE_LOCATION and adds the listener to a static list shared by
 * all instances. It starts updates only on the first successful call for each instance, and
 * LocationRequesterCallback reads the shared list on every result.
 */
package app.geofence;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.IOSLocationRequester;

import app.support.PermissionUtils;

import java.util.ArrayList;

public final class LocationRequester extends IOSLocationRequester {
    public final Context context;
    public final String logTag = LocationRequester.class.getSimpleName();
    /**
     * Set once per instance, so repeated requestLocation calls add listeners without asking for
     * updates again.
     */
    public boolean started = false;

    public final LocationRequesterCallback locationCallback;
    public final FusedLocationProviderClient locationClient;
    /**
     * Static, so a listener added through any LocationRequester instance is reached by every
     * callback.
     */
    public static ArrayList<IOSLocationRequestListener> requestListeners = new ArrayList<>();
    public static ArrayList<Object> pendingListeners = new ArrayList<>();

    static {
        new ArrayList<>();
    }

    public void requestLocation(IOSLocationRequestListener iosLocationRequestListener) {
        IOSLocationRequestListener mIOSLocationRequestListener = iosLocationRequestListener;
        // Without the permission the listener is not stored and no updates start, so it never
        // receives a fix.
        if (!PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
            Log.restricted(this.logTag, "ACCESS_FINE_LOCATION permission not granted");
            return;
        }

        requestListeners.add(mIOSLocationRequestListener);
        Log.restricted(this.logTag, "startLocationRequester");

        if (!this.started) {
            this.started = true;
            LocationRequest gpsLocReq = new LocationRequest();
            // Updates are requested every 1000 ms at balanced power accuracy and delivered on the
            // main looper.
            gpsLocReq.setInterval(1000L);
            gpsLocReq.setFastestInterval(1000L);
            gpsLocReq.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            this.locationClient.requestLocationUpdates(gpsLocReq, this.locationCallback, Looper.getMainLooper());
        }
    }

    public LocationRequester(Context context) {
        this.context = context;
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.locationCallback = new LocationRequesterCallback();
    }
}
