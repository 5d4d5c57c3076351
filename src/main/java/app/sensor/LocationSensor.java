/*
 * Feeds platform location fixes to an observer as serialized packets. The constructor starts a
 * worker thread whose run() prepares a Looper, gets the LocationManager, and creates the static
 * handler and the shared packet. startSampling and stopSampling only post messages 1 and 2 to that
 * handler, so listener registration and removal happen on the worker thread. Each fix is copied
 * into the packet under its lock, serialized and passed to the observer, and the gap since the
 * previous delivery is recorded for status logging.
 */
package app.sensor;

import app.beacon.LocationPacket;
import app.beacon.SensorWorker;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

/**
 * Status 0 means constructed, 1 means the worker thread obtained a LocationManager, and 2 means
 * updates are registered; mode is 1 when idle and 0 while sampling.
 */
public final class LocationSensor extends SensorWorker implements LocationListener {
    public LocationManager locationManager;
    public LocationPacket batch;
    /**
     * Guards against registering the listener twice when a start message arrives while already
     * registered; only the stop message clears it.
     */
    public boolean updatesRequested = false;
    /**
     * Last provider status seen, taken from onStatusChanged or set to AVAILABLE by a fix that
     * carries an accuracy.
     */
    public int providerStatus = LocationProvider.OUT_OF_SERVICE;
    /**
     * Static, so every instance posts to the handler of the most recently started worker; it stays
     * null until some worker reaches run().
     */
    public static LocationHandler locationHandler;
    /**
     * Backlog size above which each delivery logs a status line: starting from an empty list, the
     * 22nd delivery is the first to log, with 21 intervals recorded.
     */
    public int maxBacklog = 20;

    public LocationSensor(ContextWrapper sensorContext, ISensorObserver observer) {
        tag = "[OSLoc]";
        this.observer = observer;
        // set before the worker starts: its run() reads the context and sets the status
        this.context = sensorContext;
        // Status stays 0 until run() has a LocationManager, and the handler refuses start requests
        // until then.
        status = 0;
        worker = new Thread(this);
        worker.setName("OSLOC_Thread");
        worker.start();
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location.hasAccuracy() && LocationProvider.AVAILABLE != providerStatus) {
            providerStatus = LocationProvider.AVAILABLE;
        }
        // Locking the packet keeps this update and onExternalLocationChanged from interleaving
        // their reset, set and serialize steps.
        synchronized (batch) {
            LocationPacket batch = this.batch;
            // The packet timestamp is the time of receipt, not the fix's own time as in
            // onExternalLocationChanged.
            long now = System.currentTimeMillis();
            batch.location.reset();
            batch.timestamp = 0L;
            batch.location.set(location);
            batch.timestamp = now;
            Log.restricted(LocationSensor.class.getName(),
                    "OS location update; : " + location.getLatitude() + "/" + location.getLongitude() + "/" + location.getAltitude() + "/" + location.getAccuracy() + " meters/" + location.getProvider());
            if (observer != null) {
                Log.restricted(tag, "*************** osLocMeas");
                observer.notifyOfNewData(TSENSORTYPE.LOCOS, this.batch.toBytes());
                synchronized (measurements) {
                    // Records the gap since the previous delivery: deliveries at 1000 and 1500 ms
                    // add 500 to the list and leave ts at 1500.
                    long now1 = System.currentTimeMillis();

                    /*
                        if ts is not set
                        (1) set it to now;
                        else
                        (2) add a measure in millis!
                        (3) checks if we are idle!
                        if now > delivery + timeout
                        (4) and finally make sure to parametrize it so that we can refer now in t+1
                    */

                    // (1)
                    if (ts == 0) {
                        ts = now1;
                    } else {
                        // (2)
                        measurements.add((int) (now1 - ts));
                    }

                    // (3)
                    if (ts != 0 && now1 > (ts + 30000L)) {
                        logStatus("No OSLocation delivery completed since " + (now1 - ts) + "ms");
                    } else if (measurements.size() > maxBacklog) {
                        logStatus("More than " + maxBacklog + " OSLocation delivery completed");
                    }
                    // (4)
                    ts = now1;
                }
            }
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Log.alwaysWarn(LocationSensor.class.toString(), "[" + provider + "] Provider is disabled");
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Log.alwaysWarn(LocationSensor.class.toString(), "[" + provider + "] Provider is enabled");
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // Any provider's status change overwrites the value, so with several providers registered
        // it reflects whichever reported last.
        if (status != providerStatus) {
            providerStatus = status;
        }
    }

    /**
     * Static check usable without an instance; true if the network or GPS provider is enabled,
     * false on any exception.
     */
    public static boolean isAnyProviderEnabled(ContextWrapper context) {
        boolean bIsOK = false;
        LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        try {
            bIsOK =(locManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                    ||	locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));
        } catch (Exception ex) {
            Log.alwaysError("OSLocSensor", "Exception in OSLocSensor: checkLocationProviders Enabled  > " + ex.getMessage());
        }
        return bIsOK;
    }
    /**
     * Same check on the worker's manager; a null manager raises an exception, which is caught and
     * yields false.
     */
    public final boolean checkLocationProviders() {
        boolean bIsOK = false;
        try {
            bIsOK =(locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                    ||	locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));
        } catch (Exception ex) {
            Log.alwaysError(LocationSensor.class.getName(), "Exception in OSLocSensor: checkLocationProviders Enabled  > " + ex.getMessage());
        }
        return bIsOK;
    }

    @Override
    public final boolean startSampling() {
        // True only means the start request was posted to the worker thread; the handler decides
        // later whether updates get registered.
        boolean resp = true;
        if (locationHandler != null) {
            locationHandler.sendEmptyMessage(1);
        } else {
            resp = false;
        }
        return resp;
    }

    @Override
    public final void stopSampling() {
        // Without a handler, the stop request is dropped silently.
        if (locationHandler != null) {
            locationHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public final boolean isActive() {
        // Reports whether a network or GPS provider is enabled, not whether this listener is
        // registered.
        return checkLocationProviders();
    }

    @Override
    public final void setConfigParam(SensorConfigParam sensorConfigParam) {

    }

    @Override
    public final void setPowerMode(TSENSORPOWERMODE mode) {
    }

    @Override
    public final void start() {
        super.start();
        Log.alwaysWarn(LocationSensor.class.getName(), "Starting OSLoc sensors from native .....");
        switchMode(0);
    }

    @Override
    public final void stop() {
        super.stop();
        Log.alwaysWarn(LocationSensor.class.getName(), "Stoping OSLoc sensors from native .....");
        switchMode(1);
    }

    @Override
    public final void run() {
        // Preparing a Looper here binds the handler created below to this worker thread.
        Looper.prepare();
        looper = Looper.myLooper();
        if (context != null) {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            Log.alwaysError(LocationSensor.class.getName(), "Error : Cannot initialize OS Location Service");
        } else {
            status = 1;
            checkLocationProviders();
        }
        // Messages posted to the handler are processed only once Looper.loop() runs, which is
        // after batch exists and mode is set.
        locationHandler = new LocationHandler(this);
        batch = new LocationPacket();
        mode = 1;
        // Blocks for the life of the thread, dispatching handler messages and location callbacks.
        Looper.loop();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void reset() {
        super.reset();
        // The status is captured before switchMode(1) can change it, so switchMode(0) runs again
        // only if updates were active beforehand.
        int previousStatus = status;
        switchMode(1);
        if (previousStatus == 2) {
            switchMode(0);
        }
    }

    @Override
    public final void finalize() {
    }

    @Override
    public final boolean isRunning() {
        boolean isRunning = false;
        if (status == 2) isRunning = true;
        return isRunning;
    }

    /**
     * Holds the sensor weakly so pending messages do not keep it reachable; once it is collected,
     * messages are ignored.
     */
    public static final class LocationHandler extends Handler {
        public WeakReference sensorRef;
        public LocationHandler(LocationSensor sensor) {
            sensorRef = new WeakReference(sensor);
        }
        @Override
        public final void handleMessage(Message msg) {
            LocationSensor sensor = (LocationSensor) sensorRef.get();
            if (msg == null || sensor == null) return;
            switch (msg.what) {
                case 1 : {   //start sensor
                    Log.restricted(LocationSensor.class.getName(), "startSensorImpl mStatus >> " + sensor.status + ", mLocManager != null: " + (sensor.locationManager != null));
                    // Starting needs status 1 and a manager, so a start while status is 2 is
                    // refused and only logged.
                    if (sensor.status == 1 && sensor.locationManager != null) {
                        try {
                            if (!sensor.updatesRequested) {
                                Log.restricted(LocationSensor.class.getName(), "requestLocationUpdates...Network");
                                // Each provider is registered with zero minimum time and distance,
                                // so every fix is delivered; with no Looper argument, callbacks
                                // use this thread's Looper.
                                sensor.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, sensor);
                                Log.restricted(LocationSensor.class.getName(), "requestLocationUpdates...GPS");
                                sensor.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, sensor);
                                Log.restricted(LocationSensor.class.getName(), "requestLocationUpdates...Fused");
                                sensor.locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 0, 0f, sensor);
                                sensor.updatesRequested = true;
                            }
                            sensor.status = 2;
                            sensor.mode = 0;
                        } catch (SecurityException ex) {
                            Log.alwaysError(LocationSensor.class.getName(), "SecurityException in startSensor() > " + ex.getMessage());
                        } catch (IllegalArgumentException ex) {
                            Log.alwaysError(LocationSensor.class.getName(), "IllegalArgumentException in startSensor() > " + ex.getMessage());
                        } catch (RuntimeException ex) {
                            Log.alwaysError(LocationSensor.class.getName(), "RuntimeException in startSensor(): " + ex.getMessage());
                        }
                        // If any registration threw, status is still 1 and the providers already
                        // registered are removed: if network and GPS succeed and fused throws,
                        // both are dropped again.
                        if (sensor.status != 2) {
                            sensor.locationManager.removeUpdates(sensor);
                        }
                    } else {
                        Log.alwaysWarn(LocationSensor.class.getName(), "Cannot start Network Listener because previous status = " + sensor.status);
                    }
                    Log.restricted(LocationSensor.class.getName(), "startSensorImpl mStatus >> " + sensor.status);
                    break;
                }
                case 2 : {   //stop sensor
                    // Stopping applies only while sampling; it unregisters every provider and
                    // returns to status 1, so a later start registers again.
                    if (sensor.status == 2 && sensor.locationManager != null) {
                        sensor.locationManager.removeUpdates(sensor);
                        sensor.updatesRequested = false;
                        sensor.status = 1;
                        sensor.mode = 1;
                    }
                    break;
                }
                default : {
                    Log.alwaysError(LocationHandler.class.getName(), "Unexpected message!");
                }
            }
        }
    }
    public final void onExternalLocationChanged(Location sourceLocaton) {
        synchronized (batch) {
            Log.restricted(LocationSensor.class.getName(), " onExternalLocationChanged");
            LocationPacket batch = this.batch;
            // Uses the fix's own time and skips the delivery-interval bookkeeping done for
            // platform updates.
            long now = sourceLocaton.getTime();
            batch.location.reset();
            batch.timestamp = 0L;
            batch.location.set(sourceLocaton);
            batch.timestamp = now;
            if (observer != null) {
                observer.notifyOfNewData(TSENSORTYPE.LOCOS, this.batch.toBytes());
            }
        }
    }

}
