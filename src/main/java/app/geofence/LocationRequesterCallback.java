/*
 * Converts each fused location result into one LocationFix and hands it to every listener in
 * LocationRequester's shared list, with an empty tag.
 */
package app.geofence;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.google.android.gms.location.LocationResult;

import java.util.Iterator;

public final class LocationRequesterCallback extends LocationCallback {
    public final void onLocationResult(LocationResult locationResult) {
        // Only the first location in the result batch is used.
        Location location = locationResult.getLocations().get(0);

        Iterator<IOSLocationRequestListener> iterator = LocationRequester.requestListeners.iterator();
        // With no listeners the result is ignored.
        if (!iterator.hasNext()) {
            return;
        }
        LocationFix fix = new LocationFix(location.getTime(), location.getLongitude(), location.getLatitude(), location.getAltitude(),
                location.getAccuracy(), location.getBearing(), location.getSpeed(), false, false);
        // The same fix object goes to each listener in list order.
        while (iterator.hasNext()) {
            iterator.next().onLocationResponse(fix, "");
        }
    }
}
