/*
 * Connects the SDK's location service to the app's NAOLocationListener. LocationClientCallback
 * receives fixes, site changes, errors and status updates from the service. It posts each one
 * again on the main thread to the external listener and does nothing when no listener is set.
 * buildLocation turns each fix into an Android Location, and the gaps between delivered fixes are
 * collected in measurementDeltas and written to the debug log by logMeasurements. The other
 * overrides register, unregister, restart and tune the service through the client object, and
 * pushLocation feeds outside locations into the SDK's location sensor.
 */
package coverage.client;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import app.replay.KmlReplay;
import app.replay.ReplayEmulator;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;

public final class NaoLocationProvider extends INAOServiceProvider {

    /**
     * Set by the first fix, so the first-location log line is written only once per provider.
     */
    public boolean firstLocationReceived = false;
    /**
     * Wall-clock milliseconds of the last fix delivered to the listener; 0 means none yet.
     */
    public long lastLocationTime = 0L;
    /**
     * Milliseconds between consecutive delivered fixes; cleared each time logMeasurements runs.
     */
    public ArrayList measurementDeltas = new ArrayList<Integer>();

    public Location buildLocation(final LocationFix locationData) {
        Location loc = new Location("NAOSDK");
        loc.setTime(locationData.getTime());
        // Vertical accuracy code: 0 for indoor fixes, -500 for outdoor fixes on the graph, and
        // -1000 otherwise, in which case the altitude is removed.
        float verticalAccuracy = -1000;

        int apiLevel = Build.VERSION.SDK_INT;
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix's x is the longitude and its y the latitude.
        loc.setLongitude(locationData.getX());
        loc.setLatitude(locationData.getY());

        android.os.Bundle extras = new Bundle();
        loc.setAltitude(locationData.getZ());

        if (locationData.getIsIndoor()) {
            verticalAccuracy = 0;
        } else {
            if (locationData.getIsOnGraph())
                verticalAccuracy = -500;
            else
                loc.removeAltitude();
        }

        double accuracy = locationData.getHrzAccuracy();
        // Accuracies of zero or below are not set; values above 1000 have 1000 subtracted first,
        // so 1012.5 becomes 12.5.
        if (accuracy > 0) {
            if (accuracy > 1000.0D) {
                accuracy -= 1000.0D;
            }
            loc.setAccuracy((float) accuracy);
        }
        float heading = (float) locationData.getHeading();

        // Folds headings in [-720, 720) into [0, 360): -90 gives 270, -450 gives 270 and 450 gives
        // 90. Headings outside that range leave the bearing unset.
        if (heading >= 0 && heading < 360) {
            loc.setBearing(heading);
        } else if (heading < 0 && heading >= -360) {
            loc.setBearing(heading + 360);
        } else if (heading < -360 && heading >= -720) {
            loc.setBearing(heading + 720);
        } else if (heading < 720 && heading >= 360) {
            loc.setBearing(heading - 360);
        }
        // Stores the raw, unfolded heading under this key.
        extras.putFloat("heading_accuracy", heading);
        loc.setExtras(extras);

        float speed = (float) locationData.getSpeed();
        loc.setSpeed(speed);

        // setVerticalAccuracyMeters exists only from API 26, so older devices get the value only
        // through the extras.
        if (apiLevel >= 26) {
            loc.setVerticalAccuracyMeters(verticalAccuracy);
        }

        extras.putFloat("vertical_accuracy", verticalAccuracy);

        // Custom fields with the site, zone and group codes of the location
        extras.putString("site_code", NaoServiceManager.getService().getNaoContext() != null ? NaoServiceManager.getService().getNaoContext().serviceManager.getCurrentSiteCode() : "");
        extras.putStringArrayList("zone_code", NaoServiceManager.getService().getNaoContext() != null ? NaoServiceManager.getService().getNaoContext().serviceManager.getCurrentZoneCode() : new ArrayList<String>());
        extras.putStringArrayList("group_code", NaoServiceManager.getService().getNaoContext() != null ? NaoServiceManager.getService().getNaoContext().serviceManager.getCurrentGroupCode() : new ArrayList<String>());

        // Set again after every key is added, so the location carries the full extras.
        loc.setExtras(extras);

        return loc;
    }

    /**
     * Writes the cause and the collected deltas as one debug line, then empties the list. Deltas
     * 1000 and 1200 give " >> [1000,1200,]"; with no deltas the bracket part is left out.
     */
    public void logMeasurements(String cause) {
        String msgs = "";
        if (measurementDeltas.size() > 0) {
            msgs += " >> [";
            for (Object i : this.measurementDeltas) {
                msgs += i + ",";
            }
            msgs += "]";
        }
        Log.logDebugLine(myContext, "[LOCATION][STATUS] " + cause + " with (" + measurementDeltas.size() + " meas)" + msgs);

        measurementDeltas.clear();
    }

    public NaoLocationProvider(final Context context, final Class serviceClass, final String apiKey, final NAOLocationListener listener, final NAOSensorsListener sensorsListener) {
        super(context, serviceClass, apiKey, listener, sensorsListener);
    }

    public final class LocationClientCallback extends INAOLocationClient {

        @Override
        public void onNewLocation(final LocationFix locationData) {
            Log.restricted(LocationClientCallback.class.getName(), "on client: " + this.toString() + ", onNewLocation >> " + locationData.toString());

            // The first fix is logged, and any pending deltas flushed, before the fix is posted.
            if (!firstLocationReceived) {
                firstLocationReceived = true;
                Log.writeToLog(LocationClientCallback.class.getName(), "First location received : " + locationData.getX() + ", " + locationData.getY() + ", " + locationData.getZ());
                logMeasurements("First location received : " + locationData.getX() + ", " + locationData.getY() + ", " + locationData.getZ());
            }

            final Location l = buildLocation(locationData);
            runOnMainThread(new Runnable() {
                public void run() {
                    // Timing is tracked only when a listener is set.
                    if (myExternalListener != null) {
                        long now = System.currentTimeMillis();
                        // The first delivered fix only sets the start time; later fixes record the
                        // gap. A gap above 150 s flushes the log: a fix 160000 ms after the last
                        // one logs "No changes since 160000ms". Otherwise the log flushes once 101
                        // deltas are held.
                        if (lastLocationTime == 0) {
                            lastLocationTime = now;
                        } else {
                            measurementDeltas.add((int) (now - lastLocationTime));
                        }
                        if (now > lastLocationTime + 150 * 1000 && lastLocationTime != 0) {
                            logMeasurements("No changes since " + (now - lastLocationTime) + "ms");
                        } else if (measurementDeltas.size() > 100) {
                            logMeasurements("More than 100 loc changed");
                        }
                        lastLocationTime = now;

                        ((NAOLocationListener) myExternalListener).onLocationChanged(l);
                    }
                }
            });
        }

        @Override
        public void onEnterSite(final String siteCode) {
            runOnMainThread(new Runnable() {
                public void run() {
                    if (myExternalListener != null) {
                        ((NAOLocationListener) myExternalListener).onEnterSite(siteCode);
                    }
                }
            });
        }

        @Override
        public void onError(final NAOERRORCODE error, final String message) {
            runOnMainThread(new Runnable() {
                public void run() {
                    if (myExternalListener != null) {
                        Log.writeToLog(getClass().getName(), "onError code=" + error + " msg=" + message);
                        ((NAOLocationListener) myExternalListener).onError(error, message);
                    }
                }
            });
        }

        @Override
        public void onExitSite(final String siteCode) {
            runOnMainThread(new Runnable() {
                public void run() {
                    if (myExternalListener != null) {
                        ((NAOLocationListener) myExternalListener).onExitSite(siteCode);
                    }
                }
            });
        }

        @Override
        public void onStatusChanged(final TNAOFIXSTATUS status) {
            runOnMainThread(new Runnable() {
                public void run() {
                    if (myExternalListener != null) {
                        // A status change also flushes the collected deltas.
                        logMeasurements("onStatusChanged: " + status);
                        ((NAOLocationListener) myExternalListener).onLocationStatusChanged(status);
                    }
                }
            });
        }
    }

    @Override
    public void applyPowerMode() {
        getServiceManager().setLocationClientPowerMode(powerMode, (INAOLocationClient) serviceClient);
    }

    @Override
    public ReplayEmulator createEmulatorProvider() {
        return new KmlReplay((INAOLocationClient) serviceClient, myContext);
    }

    @Override
    public Object createServiceClient() {
        return new LocationClientCallback();
    }

    @Override
    public boolean startNaoService() {
        return getServiceManager().registerLocationClient((INAOLocationClient) serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void stopNaoService() {
            getServiceManager().unregisterLocationClient((INAOLocationClient) serviceClient);
    }

    @Override
    public boolean restartService() {
        return getServiceManager().restartLocationService((INAOLocationClient) serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void pushLocation(final Location loc) {
        // Does nothing without an SDK context; any exception from the forwarding is printed and
        // swallowed, so the caller never sees it.
        try {
            if (NaoServiceManager.getService().getNaoContext() != null) {
                NaoServiceManager.getService().getNaoContext().getSensorsManager().locosSensor.onLocationChanged(loc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
