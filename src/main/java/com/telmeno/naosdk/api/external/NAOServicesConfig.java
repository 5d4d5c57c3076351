package com.telmeno.naosdk.api.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import app.geofence.GeofencingManager;
import app.beacon.BluetoothStateReceiver;
import app.geofence.WakeUpScanManager;
import app.geofence.WakeUpStatusForwarder;

import app.support.StringFormatter;

import com.telmeno.helpers.FileHelper;
import com.telmeno.helpers.LocalPathHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point for the static SDK calls. Calls that need a running service either throw
 * NAOException, return a fallback value, or start the service and finish the work on a background
 * thread.
 */
public final class NAOServicesConfig {

    private static final long MAX_LOG_FILE_SIZE = 64_000;

    /**
     * Single-threaded, so work posted after the service comes up runs one task at a time, in the
     * order it was submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final String[] BASIC_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private static BluetoothStateReceiver bluetoothStateReceiver;

    /**
     * Clears the stored notifier name first, so isWakeUpNotifierRegistered returns false from here
     * on. It then stops the coverage service, turns off background scanning on API 26+, and resets
     * the registered geofences.
     */
    public static void disableOnSiteWakeUp(Context context, String wakeUpGeofencesKey, NAOWakeUpRegistrationListener registrationListener) {
        PrefHelper.put(context, "[naosdk]wake_up_notifier", (String) null);
        PrefHelper.put(context, "inside_geofence_area", false);
        WakeUpScanManager wakeUpScanManager = new WakeUpScanManager(context);
        Log.restricted(wakeUpScanManager.logTag, ">> stopMonitoringForOnSiteWakeUp");
        Context scanContext = wakeUpScanManager.context;
        if (bluetoothStateReceiver != null) {
            try {
                scanContext.getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                Log.alwaysWarn(wakeUpScanManager.logTag, e.getMessage());
            }
            bluetoothStateReceiver = null;
        }
        scanContext.stopService(new Intent(scanContext, AndroidCoverageService.class));
        if (Build.VERSION.SDK_INT >= 26) {
            wakeUpScanManager.stopBackgroundScan(true);
        }
        GeofencingManager geofenceManager = new GeofencingManager(context);
        geofenceManager.registrationListener = registrationListener;
        geofenceManager.resetRegisteredGeofences("geofences_provider", null);
    }

    /**
     * The notifier's class name is stored before monitoring starts, so isWakeUpNotifierRegistered
     * is true even if geofence registration later fails.
     */
    public static void enableOnSiteWakeUp(Context context, String wakeUpGeofencesKey, Class<? extends NAOWakeUpNotifier> geofencingCallbackClass, NAOWakeUpRegistrationListener registrationListener) {
        PrefHelper.put(context, "[naosdk]wake_up_notifier", geofencingCallbackClass.getName());
        GeofencingManager geofenceManager;
        // Below API 26 the listener gets geofence results directly. From API 26 on, they pass
        // through WakeUpStatusForwarder.
        if (Build.VERSION.SDK_INT < 26) {
            geofenceManager = new GeofencingManager(context);
            geofenceManager.registrationListener = registrationListener;
            geofenceManager.getAndMonitorGeofences(wakeUpGeofencesKey);
        } else {
            WakeUpScanManager wakeUpScanManager = new WakeUpScanManager(context);
            // up to API 30 the Bluetooth state receiver is registered at runtime
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT <= 30) {
                // A failed receiver registration is only logged, so geofence monitoring still goes
                // ahead.
                try {
                    if (bluetoothStateReceiver == null) {
                        BluetoothStateReceiver receiver = new BluetoothStateReceiver();
                        wakeUpScanManager.context.getApplicationContext().registerReceiver(receiver,
                                new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), Context.RECEIVER_EXPORTED);
                        bluetoothStateReceiver = receiver;
                    }
                } catch (Exception e) {
                    Log.alwaysWarn(wakeUpScanManager.logTag, e.getMessage());
                }
            }
            // above API 30 the manifest receivers are enabled instead
            if (Build.VERSION.SDK_INT > 30) {
                Log.logDebugLine(wakeUpScanManager.context, wakeUpScanManager.logTag + " registerBackgroundScanReceiver");
                ComponentName backgroundScanReceiver = new ComponentName(wakeUpScanManager.context, BackgroundScanReceiver.class);
                PackageManager packageManager = wakeUpScanManager.context.getPackageManager();
                // DONT_KILL_APP keeps the app process alive while these components change state.
                packageManager.setComponentEnabledSetting(backgroundScanReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                packageManager.setComponentEnabledSetting(new ComponentName(wakeUpScanManager.context, WakeUpReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            // Reset before the forwarder is created, so the first status reported after
            // re-enabling is not compared with a stale one.
            wakeUpScanManager.statusMessage = "";
            WakeUpStatusForwarder statusForwarder = new WakeUpStatusForwarder(wakeUpScanManager, registrationListener);
            geofenceManager = new GeofencingManager(wakeUpScanManager.context);
            geofenceManager.registrationListener = statusForwarder;
            geofenceManager.getAndMonitorGeofences(wakeUpGeofencesKey);
        }

    }

    /**
     * Enables or disables the advanced control of the BLE sensor, also on the running service if any.
     * @param enabled flag indicating if the advanced control of the BLE sensor should be used
     */
    public static void setAdvancedBLESensorControlEnabled(boolean enabled) {
        // The static flag is set even when no service is running. A running context is also
        // updated in place.
        NaoContext.proxyEnabled = enabled;
        if ((NaoServiceManager.getService() != null) && (NaoServiceManager.getService().getNaoContext() != null)) {
            NaoServiceManager.getService().getNaoContext().getSensorsManager().bleSensor.advancedControl = enabled;
        }
    }

    /**
     * Needs a service class name saved under "[naosdk]service_name". If it is absent, this throws.
     * Failures loading or starting the class are only printed, so callers carry on as if the start
     * succeeded. A service that is already running is not restarted.
     */
    public static void createNaoServiceManager(Context context) throws NAOException {
        String serviceClassName = PrefHelper.get(context, "[naosdk]service_name", (String)null);
        Log.restricted(NAOServicesConfig.class.getSimpleName(), "createNaoServiceManager >> " + serviceClassName);
        if (serviceClassName == null) {
            throw new NAOException("NaoContext instance has not been initialized");
        } else {
            try {
                Class serviceClass = Class.forName(serviceClassName);
                if (NaoServiceManager.getService() == null) {
                    NaoServiceManager.startService(context, serviceClass);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fires the button pressed alert with the specified name.
     * If no service is running yet, the service is created and the alert is fired asynchronously once it is available.
     * @param buttonName                the name of the alert
     * @param alertLevel the level of the alert
     * @return true if the alert was processed by the running service, false otherwise.
     */
    public static boolean fireButtonPressedAlert(Context context, String buttonName, TALERTLEVEL alertLevel) {
        // A running context handles the alert at once and its result is returned.
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext().fireButtonPressedAlert(buttonName, alertLevel);
        } else {
            try {
                // Otherwise the service is started and the alert is fired later from
                // FireAlertTask. This path always returns false, even if the alert is delivered
                // afterwards.
                createNaoServiceManager(context);
                Thread CreateSSRThread = new Thread(new FireAlertTask(buttonName, alertLevel));
                CreateSSRThread.start();
            } catch (NAOException ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Provides the json string of the app for the corresponding key.
     * @param passKey the passKey of the application
     * @return the json string of the app.
     * @throws NAOException if the NaoContext has not been instantiated yet.
     */
    public static String getAppJsonStringByApikey(String passKey) throws NAOException {
        return getNaoContextOrThrow().serviceManager.getAppJsonStringByApikey(passKey);
    }

    /**
     * Returns the code of the current site as recognized by the service, if any, or empty otherwise.
     * @return the code of the current site as recognized by the service,
     * or an empty string otherwise.
     */
    public static String getCurrentSiteId() {
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext().serviceManager.getCurrentSiteId();
        } else {
            return "";
        }
    }

    /**
     * Returns the last position computed by the API, or null if none is available.
     *
     * @return the last location
     */
    public static Location getLastKnownLocation() {

        if (NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null) {
            return null;
        }

        LocationFix lastFix = NaoServiceManager.getService().getNaoContext().serviceManager.getLastKnownLocation();
        // A fix that is neither indoor nor on the graph, with every numeric field at zero, counts
        // as no fix at all.
        if (lastFix == null || (!lastFix.getIsIndoor() && !lastFix.getIsOnGraph() && lastFix.getX() == 0 && lastFix.getY() == 0 && lastFix.getZ() == 0 && lastFix.getTime() == 0 && lastFix.getHeading() == 0 && lastFix.getHrzAccuracy() == 0)) {
            return null;
        }

        Location location = new Location("NAOSDK");
        location.setTime(lastFix.getTime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // X maps to longitude, Y to latitude and Z to altitude.
        location.setLongitude(lastFix.getX());
        location.setLatitude(lastFix.getY());
        location.setAltitude(lastFix.getZ());


        float vertical_accuracy;

        // Vertical accuracy is 0 indoors, -500 on the graph and -1000 otherwise. Only the last
        // case drops the altitude.
        if (lastFix.getIsIndoor()) {
            vertical_accuracy = 0f;
        } else {
            if (lastFix.getIsOnGraph()) {
                vertical_accuracy = -500f;
            } else {
                //outdoor
                vertical_accuracy = -1000f;
                location.removeAltitude();
            }
        }



        double accuracy = lastFix.getHrzAccuracy();
        // Zero or negative accuracy leaves the Location without accuracy. Values above 1000 have
        // 1000 removed, e.g. 1012.5 becomes 12.5.
        if (accuracy > 0) {
            if (accuracy > 1000.0)
                accuracy = (float) (accuracy - 1000.0);
            location.setAccuracy((float)accuracy);
        }

        float heading_accuracy = (float) lastFix.getHeading();
        // Bearing is folded into [0, 360), e.g. -90 becomes 270, -450 becomes 270 and 450 becomes
        // 90. Headings below -720 or at 720 and above leave the bearing unset.
        if (heading_accuracy >= 0  && heading_accuracy < 360) {
            location.setBearing((float)heading_accuracy);
        } else if (heading_accuracy < 0  && heading_accuracy >= -360) {
            location.setBearing(360 + heading_accuracy);
        } else if (heading_accuracy < -360  && heading_accuracy >= - 2 * 360) {
            location.setBearing(720 + heading_accuracy);
        } else if (heading_accuracy < 720 && heading_accuracy >= 360) {
            location.setBearing(heading_accuracy - 360);
        }

        Bundle bundle = new Bundle();
        // The extra holds the raw heading, before folding.
        bundle.putFloat("heading_accuracy", heading_accuracy);
        location.setExtras(bundle);

        // The vertical accuracy field exists only from API 26. The same value also goes into the
        // extras so older versions can read it.
        if (android.os.Build.VERSION.SDK_INT >= 26)
            location.setVerticalAccuracyMeters(vertical_accuracy);
        bundle.putFloat("vertical_accuracy", vertical_accuracy);

        bundle.putString("site_code", getCurrentSiteId());
        // Extras are set a second time, after vertical_accuracy and site_code have been added.
        location.setExtras(bundle);

        return location;
    }

    /**
     * Shared guard for the calls that need a live service and context.
     */
    public static NaoContext getNaoContextOrThrow() throws NAOException {
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext();
        } else {
            throw new NAOException("No NaoContext instance: you must first instantiate a service handle.");
        }
    }

    /**
     * Get logs collected by the NAOSDK.
     * <p>
     * Only the last part of the log file is returned when the file is too large.
     *
     * @param context is the context of the application
     * @return the content of the log file of the NAOSDK, or an empty string if it is missing or cannot be read
     */
    public static String getNAOLog(Context context) {
        LocalPathHelper localPathHelper = new LocalPathHelper(context);

        try {
            String stringOfFile = "";
            // A missing file yields an empty string, not an exception.
            if (FileHelper.exist(localPathHelper.getNaoLogFilePath())) {
                File file = new File(localPathHelper.getNaoLogFilePath());
                // Files over 64,000 bytes are read with a size of -64,000, which returns the tail
                // as described above. Smaller files are read whole.
                if (file.length() > MAX_LOG_FILE_SIZE) stringOfFile = FileHelper.readTextFileForSize(file, -Math.toIntExact(MAX_LOG_FILE_SIZE), " ");
                else stringOfFile = FileHelper.readTextFileAsString(localPathHelper.getNaoLogFilePath());
            }
            return stringOfFile;
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.alwaysWarn(NAOServicesConfig.class.getSimpleName(), "error while reading naolog file. " + e1.getMessage());
            return "";
        } catch (Throwable thr) {
            return "";
        }
    }

    public static TPOWERMODE getPowerMode() {

        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext().getPowerMode();
        } else {
            // LOW is reported whenever no service context exists.
            return TPOWERMODE.LOW;
        }
    }

    /**
     * Returns the root URL configured for the service
     * @return the root URL configured for the service
     */
    public static String getRootURL() {
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            return NaoServiceManager.getService().getNaoContext().serviceManager.getRootURL();
        } else {
            // With no running context, the statically configured URL is returned.
            return NaoContext.getRootURL();
        }
    }

    /**
     * Return the version of the SDK software in use.
     * @return the version of the SDK software in use.
     */
    public static String getSoftwareVersion() {
        return NaoContext.getSoftwareVersion();
    }

    /**
     * Returns true if measurements are being logged since "startLoggingMeasurements".
     * @return true if measurements are being logged by the service.
     * @throws NAOException if the NaoContext service has not been created yet.
     */
    public static boolean isLoggingMeasurements() throws NAOException {
        return getNaoContextOrThrow().serviceManager.getMeasureLogger().isLoggingMeasurements();
    }

    /**
     * Returns true if a notifier is enabled
     *
     * @param ctx Android context
     * @return the notifier status
     */
    public static boolean isWakeUpNotifierRegistered(Context ctx) {
        return PrefHelper.get(ctx, "[naosdk]wake_up_notifier", (String)null) != null;
    }

    /**
     * Set the instanceID of the application for the service.
     * If no service is running yet, the service is created and the instanceID is set asynchronously once it is available.
     *
     * @param instanceId the instanceID associated to the build of the application
     * @return true if the instanceID was set on the running service
     */
    public static boolean setIdentifier(Context context, String instanceId, Boolean executingSDK) throws NAOException {
        // A null or empty id, or executingSDK false, returns false and sets nothing. executingSDK
        // is unboxed, so it must not be null.
        if (instanceId != null && !instanceId.isEmpty() && executingSDK) {
            if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
                getNaoContextOrThrow().serviceManager.setInstanceID(instanceId);
                return true;
            } else {
                try {
                    createNaoServiceManager(context);
                    // The id is applied on the shared executor once waitForService succeeds. If
                    // the wait fails, the id is dropped without notice.
                    Thread CreateSSRThread = new Thread(new Runnable() {
                        public void run() {
                            if (StringFormatter.waitForService()) {
                                executor.execute(new Runnable() {
                                    public void run() {
                                        NaoServiceManager.getService().getNaoContext().serviceManager.setInstanceID(instanceId);
                                    }
                                });
                            }

                        }
                    });
                    CreateSSRThread.start();
                } catch (NAOException ex) {
                    ex.printStackTrace();
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Set the configuration of the proxy to be used when connecting to the platform, also on the running service if any.
     *
     * @param address the address of the proxy
     * @param port the port associated with the address of the proxy
     * @param username the user for the proxy (if needed)
     * @param password the password for the proxy (if needed)
     */
    public static void setProxy(String address, int port, String username, String password){
        // Stored statically even with no running service. A running context is also updated.
        NaoContext.proxyConfig = new NaoContext.ProxyConfig(address, port, username, password);
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            NaoServiceManager.getService().getNaoContext().setProxy(address, port, username, password);
        }
    }

    /**
     * Allows to set the root URL to use at runtime, also on the running service if any.
     * @param rootUrl the URL to use for the service
     */
    public static void setRootURL(String rootUrl) {
        // Stored statically even with no running service. A running context is also updated.
        NaoContext.rootUrl = rootUrl;
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            NaoServiceManager.getService().getNaoContext().setRootURL(rootUrl);
        }
    }

    /**
     * Set the sensor of the specified type to be used or bypassed.
     *
     * @param sensorType The name of the TSENSORTYPE value of the sensor to be set/reset.
     * @param bypass     The flag to be set for the sensor.
     * @throws NAOException if the NaoContext service has not been created yet.
     */
    public static void setSensorBypass(String sensorType, boolean bypass) throws NAOException {
        // An unknown sensor type name makes valueOf throw IllegalArgumentException.
        getNaoContextOrThrow().serviceManager.setSensorBypass(TSENSORTYPE.valueOf(sensorType), bypass);
    }

    /**
     * Indicate to the API that samples must be recorded, until "stopLoggingMeasurements" is called.
     * @throws NAOException              if the NaoContext service has not been created yet.
     */
    public static void startLoggingMeasurements() throws NAOException {
        getNaoContextOrThrow().serviceManager.getMeasureLogger().startLoggingMeasurements("", true);
    }

    /**
     * Indicate to the API that the recording of samples must be stopped.
     * @throws NAOException              if the NaoContext service has not been created yet.
     */
    public static void stopLoggingMeasurements() throws NAOException {
        getNaoContextOrThrow().serviceManager.getMeasureLogger().stopLoggingMeasurements();
    }

    /** Force the upload of the NAOLog directory.
     * If no service is running yet, the service is created first.
     * Upload is asynchronous and its completion result is returned with the callback.
     * @param ctx is the context of the application
     * @param package_name is the package name of the application whose logs need to be pushed to cloud
     * @param directoryPath is the path to the directory containing the NAOLogs
     * @param callback is the callback to know if the upload was successful
     * */
    public static void uploadNAOLogInfo(Context ctx, String package_name, String directoryPath, ICallback callback) {
        // Without the secure "[naosdk]logs_app_key" preference, the callback fails at once and no
        // service is started.
        if (PrefHelper.getSecure(ctx.getApplicationContext(), "[naosdk]logs_app_key", (String)null) == null) {
            callback.onFailure("NaoContext instance is not initialized");
        } else {
            // A null directory is sent as an empty path.
            if (directoryPath == null) {
                directoryPath = new String("");
            }

            if (NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null) {
                try {
                    createNaoServiceManager(ctx);
                    // package_name travels in UploadLogTask's apiKey field. If the service never
                    // becomes available, the task reports the failure through the callback.
                    Thread CreateSSRThread = new Thread(new UploadLogTask(package_name, directoryPath, callback));
                    CreateSSRThread.start();
                } catch (NAOException e) {
                    callback.onFailure("UploadNAOLogInfo failed: cannot create NaoContext instance");
                    e.printStackTrace();
                }
            } else {
                NaoServiceManager.getService().getNaoContext().serviceManager.uploadNAOLogDirectory(package_name, directoryPath, callback);
            }

        }
    }

    /**
     * Force the upload of the logs for the given directory specified in directoryPath.
     * This method does <b>not</b> return any info on the outcome.
     * */
    public static void uploadNAOLogInfo(String directoryPath) throws NAOException {
        if (directoryPath == null) {
            directoryPath = new String("");
        }

        getNaoContextOrThrow().serviceManager.uploadNAOLogInfo(directoryPath);
    }
}
