package app.geofence;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Iterator;

/**
 * Reads only the first location of each result.
 */
public final class LocationRequesterCallback extends LocationCallback {
    public final void onLocationResult(LocationResult locationResult) {
        Location location = locationResult.getLocations().get(0);

        Iterator<Object> iterator = LocationRequester.pendingListeners.iterator();
        // With no pending entries the result is ignored.
        if (!iterator.hasNext()) {
            return;
        }
        // Pending entries cannot be handled here: a null entry fails with NullPointerException, any other with ClassCastException.
        if (iterator.next() == null) {
            throw new NullPointerException();
        }
        throw new ClassCastException();
    }
}
