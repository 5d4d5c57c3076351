/*
 * Builds and holds the SDK's runtime: the constructor creates the measurement sink, HTTP helper
 * and message broker, derives a device description, hands them all to
 * INAOServiceManager.createInstance, then wires in root URL, proxy, a debug callback and the GPS
 * geofence manager. Most instance methods delegate to that service manager, and the static helpers
 * pass straight through to INAOServiceManager's static API. The static rootUrl and proxyConfig are
 * read during construction, so values set before a context is built apply to it. shutdown stops
 * the service manager, then each of the seven listed sensors that is non-null, then unbinds the
 * hosting service. The naojni native library is loaded once when the class initialises.
 */
package com.telmeno.naosdk.managers;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import text.MessageBuilder;

import app.geofence.GeofencingManager;
import app.geofence.LocationRequester;

import app.support.AndroidThreadFactory;
import app.support.PermissionUtils;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.WifiController;
import com.telmeno.naosdk.api.DeviceInfo;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IDebugCallback;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TMOBILETYPE;
import com.telmeno.naosdk.api.UuidMap;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TALERTLEVEL;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import coverage.client.MeasurementSink;

import mqtt.broker.FileSyncBroker;
import mqtt.broker.MqttBroker;
import mqtt.broker.SyncListenerAdapter;

import java.util.ArrayList;

public class NaoContext
{
    /**
     * Set only by the Service constructor; getContext returns it, so it stays null for a context
     * built directly from a ContextWrapper.
     */
    public Service context;
    public MeasurementSink sensorsManager;
    public INAOServiceManager serviceManager;
    public final HttpHelper httpHelper;
    /**
     * Each constructor replaces the static MqttBroker.handler with one wrapping this broker, so
     * the handler always wraps the broker of the most recently built context.
     */
    public final MqttBroker dataStore;

    /**
     * Shared by all instances: setRootURL writes it, every constructor pushes a non-null value
     * into its new service manager, and getRootURL falls back to the default when it is null or
     * empty.
     */
    public static String rootUrl;

    public static boolean proxyEnabled;
    public static final class ProxyConfig {
        public String host;
        public int port;
        public String username;
        public String password;

        public ProxyConfig(String host, int port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }
    }

    /**
     * When non-null, each new context applies it to its HTTP helper during construction; setProxy
     * on an instance does not change this field.
     */
    public static ProxyConfig proxyConfig;

    public NaoContext(Service context) {
        // The cast selects the ContextWrapper overload, since Service is a ContextWrapper; without
        // it this call would resolve to this same constructor. Only this path then stores the
        // Service.
        this((ContextWrapper) context);
        this.context = context;
    }

    /**
     * Holds the debug-line logging state captured at a START debug command so STOP can restore it.
     */
    public boolean previousLogDebug = false;

    public NaoContext(ContextWrapper context)
    {
        super();
        this.sensorsManager = new MeasurementSink(context);
        this.httpHelper = new HttpHelper(context, true);
        this.dataStore = new MqttBroker();
        this.dataStore.context = context;
        MqttBroker.handler = new MqttBroker.MessageHandler(this.dataStore);

        // Keeps this initial value when getExternalFilesDir or getAbsolutePath throws, including
        // when the directory is null; the warning is logged and construction continues.
        String rootDirectory = "";
        try{
            rootDirectory = context.getExternalFilesDir(".nao").getAbsolutePath();
        }catch (Exception e){

            Log.alwaysWarn(this.getClass().getName(),"NaoContext.<init> : Attempt to invoke method  context.getExternalFilesDir(Constants.NAO_ROOT_DIRECTORY).getAbsolutePath()");

        }

        // Device identifier: IMEI before Android 10 (when permitted), ANDROID_ID from Android 10 on
        String deviceId;
        try {
            if (context == null) {
                Log.alwaysWarn(DeviceInfo.class.getName(), "AndroidDeviceInfo: Context null: defaulting fullIMEI to 000000000000000");
                deviceId = "000000000000000";
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
                // Devices below Android 10 without READ_PHONE_STATE fall through to the fixed
                // fallback in the last branch.
                if (sdkInt < Build.VERSION_CODES.Q && PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // Fewer than four characters counts as unusable because only the last four are
                    // kept below.
                    if (deviceId == null || deviceId.length() < 4) {
                        Log.restricted(DeviceInfo.class.getName(), "IMEI could not be fetched; defaulting to  000000000000000");
                        deviceId = "000000000000000";
                    }
                } else if (sdkInt >= Build.VERSION_CODES.Q) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = "000000000000000";
                }
            }
        } catch (Exception e) {
            // Any exception from the lookups above, such as a missing system service, ends in the
            // same fallback value.
            Log.alwaysError(DeviceInfo.class.getName(), "AndroidDeviceInfo: issue getting IMEI. Set to: 000000000000000");
            deviceId = "000000000000000";
        }
        // Only the last four characters are kept, e.g. an identifier ending in 5678 yields "5678".
        String imeiSuffix = deviceId.substring(deviceId.length() - 4);
        // Every character outside A-Z, a-z and 0-9 becomes a hyphen, e.g. "AB 12.x" becomes
        // "AB-12-x".
        String deviceModel = Build.MODEL.replaceAll("[^A-Za-z0-9]", "-");
        String osVersion = MessageBuilder.build("Android").append(Build.VERSION.RELEASE).toString();
        Log.alwaysWarn(DeviceInfo.class.getName(), "Device model : \"" + deviceModel + "\"");
        DeviceInfo di = new DeviceInfo(TMOBILETYPE.MOBILE_ANDROID, deviceModel, imeiSuffix, System.getProperty("http.agent"), osVersion, context.getApplicationContext().getPackageName());

        Log.logDebugLine(context,MessageBuilder.build("[CTXT] ").append(di.getDeviceName()).append(di.getDeviceIMEI()).append(" | ")
            .append(di.getOsVersion()).append(" | ").append(context.getApplicationContext().getPackageName()).toString());
        AndroidThreadFactory threadFactory = new AndroidThreadFactory();
        FileSyncBroker fileSyncBroker = new FileSyncBroker(this.httpHelper);
        HttpHelper.HelperApi helperApi = this.httpHelper.new HelperApi();
        new PrefHelper();
        // Every collaborator built above goes to the service manager in this single call, and it
        // must exist before the root URL, proxy, debug callback and geofence steps that follow.
        this.serviceManager = INAOServiceManager.createInstance(this.sensorsManager, threadFactory, fileSyncBroker,
                this.dataStore, helperApi, new PrefHelper.PrefHelperImpl(context), new WifiController.ConnectivityHelperImpl(context), di, rootDirectory);

        // set saved root url for the service manager
        if (rootUrl != null) {
            this.serviceManager.setRootURL(rootUrl);
        }
        if (proxyConfig != null) {
            this.httpHelper.setHttpProxy(proxyConfig.host, proxyConfig.port, proxyConfig.username, proxyConfig.password, true);
        }

        IDebugCallback idc = new IDebugCallback() {
            @Override
            public void onDebugCallback(String params) {
                // Only the text before the first underscore selects the action, e.g. "MARKER_12"
                // gives "MARKER"; any other token returns before the vibrator is used.
                String param = params.split("_")[0];
                long delay;
                Vibrator vibrator =  (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                switch (param) {
                    case "START":
                        // vibrate 2 seconds
                        previousLogDebug = Log.isLogDebugLines();
                        // The setting saved on the line above lets STOP switch debug lines off
                        // only when they were off before START.
                        Log.setLogDebugLines(true);
                        delay = 2000;
                        break;

                    case "MARKER":
                        // vibrate half a second
                        delay = 500;
                        break;

                    case "STOP":
                        // vibrate 1 second
                        if (!previousLogDebug) {
                            Log.setLogDebugLines(false);
                        }
                        delay = 1000;
                        break;

                    default:
                        return;
                }
                // vibrate takes milliseconds, and the Vibrator is fetched from the constructor's
                // context on every callback.
                vibrator.vibrate(delay);
            }
        };
        this.serviceManager.setDebugCallback(idc);

        //Create the GPSGeofenceManager
        GeofencingManager gmm = new GeofencingManager(context);
        // Both the geofencing manager and the location requester are built on the constructor's
        // context before being handed to the service manager.
        LocationRequester lrm = new LocationRequester(context);
        this.serviceManager.createGPSGeofenceManager(gmm,lrm);
    }


    public void registerLoggerListener(LoggerNaoLocationListener listener) {
        // Replaces any earlier listener; the sink holds one logger listener at a time.
        this.sensorsManager.loggerListener = listener;
    }

    public static String encrypt(String unencryptedValue)
    {
        return INAOServiceManager.encrypt(unencryptedValue);
    }

    public static String decrypt(String encryptedValue)
    {
        return INAOServiceManager.decrypt(encryptedValue);
    }

    public static String getSoftwareVersion()
    {
        return INAOServiceManager.getSoftwareVersion();
    }

    public static String getRootURL() {
        // Null or empty both mean no override, so e.g. after setRootURL("") this returns
        // INAOServiceManager's default root.
        if (rootUrl == null || rootUrl.isEmpty()) {
            return INAOServiceManager.getDefaultRootURL();
        }
        return rootUrl;
    }

    public void setRootURL(String rootURL) {
        // Writes the shared static field, so contexts built later also start with this URL, then
        // forwards it to this instance's service manager.
        this.rootUrl = rootURL;
        this.serviceManager.setRootURL(rootURL);
    }

    public void setProxy(String host, int port, String username, String password) {
        // Affects only this context's HTTP helper; proxyConfig is left unchanged, so later
        // contexts do not inherit this proxy.
        this.httpHelper.setHttpProxy(host, port, username, password, true);
    }

    public static ArrayList<String> getUuidList(String prizmUserName, String encryptedPrizmPassword)
    {
        return INAOServiceManager.getUuidList(prizmUserName, encryptedPrizmPassword);
    }

    public void synchronizeData(String siteUUID, NAOSyncListener listener)
    {
        // Each overload wraps the listener in a fresh adapter built from getContext(); they differ
        // only in which service-manager sync method gets it: one site, a site with the unzipTile
        // flag, or a site plus its linked sites.
        SyncListenerAdapter syncListenerAdapter = new SyncListenerAdapter(this.getContext(), listener);
        this.serviceManager.synchronizeData(siteUUID, syncListenerAdapter);
    }

    public void synchronizeData(String siteUUID,NAOSyncListener listener, Boolean unzipTile)
    {
        SyncListenerAdapter syncListenerAdapter = new SyncListenerAdapter(this.getContext(), listener);
        this.serviceManager.synchronizeMultiSitesData(siteUUID,syncListenerAdapter, unzipTile);
    }

    public void synchronizeData(String siteUUID,NAOSyncListener listener, ArrayList<String> linkedSitesUUID)
    {
        SyncListenerAdapter syncListenerAdapter = new SyncListenerAdapter(this.getContext(), listener);
        this.serviceManager.synchronizeDataForSites(siteUUID,syncListenerAdapter, linkedSitesUUID);
    }

    public void writeToLog(String tag, String message) {
        Log.alwaysWarn(tag, message);
        // The message goes to Log.alwaysWarn and also, joined as "tag : message", to the service
        // manager's own log.
        this.serviceManager.writeToLog(tag + " : " + message);
    }

    public TPOWERMODE getPowerMode()
    {
        return this.serviceManager.getPowerMode();
    }

    public static UuidMap getUuidMap(String userName, String encryptedPrizmPassword)
    {
        return INAOServiceManager.getUuidMap(userName, encryptedPrizmPassword);
    }

    public static ArrayList<GeofenceOS> getGeofenceGPS(String userName, String encryptedPrizmPassword, LocationFix locationFix){
        return INAOServiceManager.getGeofenceGPS(userName, encryptedPrizmPassword, locationFix);
    }

    public static ArrayList<GeofenceOS> getPdbsMetaCircle(String userName, String encryptedPrizmPassword, LocationFix locationFix){
        return INAOServiceManager.getPdbsMetaCircle(userName, encryptedPrizmPassword, locationFix);
    }

    public MeasurementSink getSensorsManager()
    {
        return this.sensorsManager;
    }

    public boolean fireButtonPressedAlert(String alertMessage, TALERTLEVEL level)
    {
        return this.serviceManager.fireButtonPressedAlert(alertMessage, level);
    }

    public void shutdown()
    {
        // The service manager is stopped first; each sensor field below is then stopped only when
        // non-null, and a null one is skipped without error.
        this.serviceManager.stopAndDestroyServices();

        if(this.sensorsManager.wifiSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit wifi sensor  .....");
            this.sensorsManager.wifiSensor.stop();
        }
        if(this.sensorsManager.bleSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit ble sensor  .....");
            this.sensorsManager.bleSensor.stop();
        }
        if(this.sensorsManager.locosSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit osloc sensor  .....");
            this.sensorsManager.locosSensor.stop();
        }
        if(this.sensorsManager.memsSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit mems sensor  .....");
            this.sensorsManager.memsSensor.stop();
        }
        if(this.sensorsManager.magnetoSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit mems magneto sensor  .....");
            this.sensorsManager.magnetoSensor.stop();
        }
        if(this.sensorsManager.cellIdSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit wifi cellId sensor  .....");
            this.sensorsManager.cellIdSensor.stop();
        }
        if(this.sensorsManager.cellInfoSensor!=null){
            Log.alwaysWarn(MeasurementSink.class.getName(), "quit cellInfo sensor  .....");
            this.sensorsManager.cellInfoSensor.stop();
        }

        // Unbinds the hosting service and clears its static instance; this does nothing if
        // NaoServiceManager.startService was never called.
        NaoServiceManager.stopService();
    }

    public ContextWrapper getContext() {
        return context;
    }

    // Intentionally does nothing
    @Override
    public final void finalize() {}

    static{
        try{
            // Runs once at class initialisation; a missing library is only logged, so the class
            // still loads, but later calls to native methods would throw UnsatisfiedLinkError.
            System.loadLibrary("naojni");
        }catch (UnsatisfiedLinkError e){
            Log.alwaysError("NaoContext", MessageBuilder.build("naojni : library not found! -- ").append(e.toString()).toString());
        }
    }
}
