/*
 * Extends the common service handle with location calls on a NaoLocationProvider:
 * getLastKnownLocation converts the shared NaoContext's last LocationFix into an Android Location,
 * setExternaLocation passes an outside Location to the provider, getDatabaseVersions reads version
 * text, and restart queues a provider restart on the shared executor.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.location.Location;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.NaoLocationProvider;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class NAOLocationHandle extends NAOServiceHandle<NaoLocationProvider> {

    public NAOLocationHandle(Context ctx, Class<?> cls, String swiftApiKey, NAOLocationListener swiftListener, NAOSensorsListener sensorsListener) {
        provider = new NaoLocationProvider(ctx, cls, swiftApiKey, swiftListener, sensorsListener);
    }
    
    @SuppressWarnings("WeakerAccess")
    public Location getLastKnownLocation() {
        NaoLocationProvider locationProvider = (NaoLocationProvider)this.provider;
        if (NaoServiceManager.getService().getNaoContext() != null) {
            LocationFix lastKnownLocation = NaoServiceManager.getService().getNaoContext().serviceManager.getLastKnownLocation();
            // a fix with every value unset is no location
            if (lastKnownLocation != null && (lastKnownLocation.getIsIndoor() || lastKnownLocation.getIsOnGraph()
                    || lastKnownLocation.getX() != 0.0 || lastKnownLocation.getY() != 0.0
                    || lastKnownLocation.getZ() != 0.0 || lastKnownLocation.getTime() != 0L
                    || lastKnownLocation.getHeading() != 0.0 || lastKnownLocation.getHrzAccuracy() != 0.0)) {
                // Any single nonzero field or true flag is enough: a fix whose only set value is
                // heading 90.0 still becomes a Location.
                return locationProvider.buildLocation(lastKnownLocation);
            }
        }
        // null here means no context, no fix, or a fix with every checked value unset.
        return null;
    }
    
    @SuppressWarnings("WeakerAccess")
    public void setExternaLocation(Location location) {
        // A null location is ignored silently, and any provider exception is logged as a warning
        // rather than passed to the caller.
        if (location != null) {
            try {
                ((NaoLocationProvider)this.provider).setExternalLocation(location);
            } catch (Exception e) {
                String logTag = NAOLocationHandle.class.getName();
                Log.alwaysWarn(logTag, "setExternaLocation, error: " + e.getMessage());
            }
        }
    }

    public String getDatabaseVersions() {
        // Returns the text Unknown when no NaoContext exists.
        return NaoServiceManager.getService().getNaoContext() != null
                ? NaoServiceManager.getService().getNaoContext().serviceManager.getDatabaseVersions() : "Unknown";
    }

    /**
     * restart the location service
     * @return always true, the restart runs asynchronously
     */
    public boolean restart() {
        Log.alwaysWarn(NAOLocationHandle.class.getName(), NAOLocationHandle.class.getName() + " restarting");
        executor.execute(() -> {
            // The task runs on the static single-thread executor shared with start, stop and every
            // handle's other queued calls, so it waits behind them; if waitForService fails, the
            // failure is reported through the provider's notifyError with GENERIC_ERROR instead.
            if (StringFormatter.waitForService()) {
                ((NaoLocationProvider)this.provider).restartService();
            } else {
                ((NaoLocationProvider)this.provider).notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            }
        });
        return true;
    }
}
