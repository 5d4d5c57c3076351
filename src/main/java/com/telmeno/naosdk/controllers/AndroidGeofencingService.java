/*
 * Runs a short-lived Android service that handles OS geofence transitions passed as intent extras
 * ("event" is "enter" or "exit", "geofences" is the identifier list). It keeps an
 * "inside_geofence_area" flag through PrefHelper so that only the first of repeated transitions in
 * the same direction is acted on. An enter while outside sets the flag and notifies the wake-up
 * notifier; below API 26 it also looks up the geofence's location timeout and starts
 * AndroidCoverageService with it. An exit hands any site or PDB metacircle identifiers to
 * GeofenceExitTask on a new thread; if other geofences were exited too, it clears the flag,
 * notifies the notifier and, below API 26, either has AndroidCoverageService check the coverage
 * exit or stops it. Each enter or exit event ends with stopSelf.
 */
package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.coverage.GeofenceExitTask;
import app.geofence.GeofencingManager;
import app.geofence.WakeUpScanManager;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.fenletia.officealive.R;

import notifications.NotificationFactory;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Background Service that handles OS geofence enter and exit events.
 */

public class AndroidGeofencingService extends Service {

    public final String logTag = this.getClass().getSimpleName();

    /**
     * Application context set in onCreate and used for the flag, the notifier and the coverage
     * service start.
     */
    public Context appContext;
    /**
     * Notification from the wake-up notifier, or null when there is no notifier or it supplies
     * none.
     */
    public Notification notification;

    /**
     * Reads the stored flag, false when never set; AndroidCoverageService.notifyCoverageExit also
     * uses it below API 26.
     */
    public static boolean isInsideOSGeofence(Context context) {

        Log.restricted("AndroidGeofencingService", ">> isInsideOSGeofence: "+PrefHelper.get(context, "inside_geofence_area", false));

        return PrefHelper.get(context, "inside_geofence_area", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        // From API 26 the service must go to the foreground promptly, with the notifier's
        // notification or a generic one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(getApplicationContext());

            if( wakeUpNotifier != null )
                this.notification = wakeUpNotifier.wakeUpNotification();

            // The local copy takes the fallback without storing it in the field.
            Notification notification = this.notification;
            if(notification == null) {
                notification = NotificationFactory.createNotification(appContext,
                        appContext.getString(R.string.pst_notification_name),
                        appContext.getString(R.string.pst_notification_name),
                        android.R.drawable.ic_dialog_info,
                        NotificationFactory.getChannelId(appContext));
            }

            // Same foreground id, 1000, as AndroidCoverageService.
            startForeground(1000, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Geofence transition event passed in the intent extras
        if( intent.hasExtra("event") ) {
            String type = intent.getStringExtra("event");

            if( type != null ) {
                ArrayList<String> identifiers = intent.getStringArrayListExtra("geofences");

                if(type.equalsIgnoreCase("enter")) {
                    boolean isInsideOSGeofence = isInsideOSGeofence(appContext);

                    Log.restricted(logTag, " >> handleEnterGeofences, geofences: " + identifiers + " isInsideOSGeofence: "+isInsideOSGeofence);

                    // When the flag is already set the enter is a duplicate, and the service just
                    // stops.
                    if(!isInsideOSGeofence) {
                        PrefHelper.put(appContext, "inside_geofence_area", true);

                        NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(appContext);
                        if ( wakeUpNotifier != null ) {
                            // only take the first geofence identifier
                            String identifier = identifiers.get(0);
                            wakeUpNotifier.onEnterGPSArea();

                            // location timeout: lets find the site locTo
                            int locTo = -1;

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                GeofencingManager gfm = new GeofencingManager(appContext);

                                // Geofence definitions are read from the app's external ".nao"
                                // folder with the stored log app key and a placeholder fix; any
                                // exception is logged and the default timeout is kept.
                                if (gfm.context.getExternalFilesDir(".nao") != null) {
                                    try {
                                        String fullPathToDirectory = gfm.context.getExternalFilesDir(".nao").getAbsolutePath();
                                        String appKey = PrefHelper.getSecure(gfm.context, "[naosdk]logs_app_key", null);
                                        LocationFix dummyLocation = new LocationFix(0, 0, 0, 0, 0, 0, 0, false, false);

                                        for (GeofenceOS os : NaoContext.getGeofenceGPS(fullPathToDirectory, appKey, dummyLocation)) {
                                            // The first geofence whose name matches
                                            // case-insensitively supplies the timeout.
                                            if (os.getName().equalsIgnoreCase(identifier)) {
                                                locTo = os.getLocationTimeout();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.alwaysWarn(gfm.logTag, e.toString());
                                    }
                                }
                            }

                            // For example, a found timeout of 600000 is passed on as is, while -1
                            // becomes 1000*60*60 = 3,600,000 ms; from API 26 nothing is started
                            // here.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                                // start the coverage service, default timeout: 1 hour
                                Log.restricted(logTag, "handleEnterGeofences >> startAndroidCoverageService -> location timeout: " + (locTo != -1 ? locTo : 1000*60*60));
                                WakeUpScanManager.startAndroidCoverageService(getApplicationContext(), (locTo != -1 ? locTo : 1000*60*60), false);
                            }
                        }
                    }

                    stopSelf();

                } else if(type.equalsIgnoreCase("exit")) {

                    boolean isInsideOSGeofence = isInsideOSGeofence(appContext);

                    Log.writeToLog(logTag, " >> handleExitGeofences, geofences: " + identifiers + " isInsideOSGeofence: "+isInsideOSGeofence);

                    // The array copy keeps every exited identifier for GeofenceExitTask even
                    // though the metacircle entries are removed from the list below.
                    String[] geofences = new String[identifiers.size()];
                    geofences = identifiers.toArray(geofences);

                    /*
                      Site and PDB metacircle exits are handled on a separate thread. If only metacircles
                      were exited, the OS geofence exit is not processed.
                     */
                    boolean metacirclesOnly = false;
                    if( Arrays.asList(geofences).contains("sites_metacircle") || Arrays.asList(geofences).contains("pdbs_metacircle") ) {
                        Context ctx = appContext;

                        // Starts the NAO service from the stored class name when none runs; a
                        // missing class is printed and the exit task still starts.
                        if( NaoServiceManager.getService() == null ) {

                            // Get the Nao service class
                            String service_name = PrefHelper.get(getApplicationContext(), "[naosdk]service_name", null);

                            Log.restricted(logTag, " >> createNaoContext ");

                            if (service_name != null) {
                                try {
                                    Class<?> clazz = Class.forName(service_name);
                                    NaoServiceManager.startService(appContext, clazz);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        new Thread(new GeofenceExitTask(this, ctx, geofences)).start();

                        // Remove them from the list of geofences
                        identifiers.remove("sites_metacircle");
                        identifiers.remove("pdbs_metacircle");
                        // For example, ["sites_metacircle", "G1"] leaves ["G1"], so the OS exit is
                        // still handled, while ["pdbs_metacircle"] leaves an empty list and skips
                        // it; remove drops only the first matching entry.
                        metacirclesOnly = identifiers.isEmpty();
                    }

                    //Tell AndroidCoverageService that device left OS geofence
                    if ( !metacirclesOnly ) {
                        // The flag is cleared only when set, so a repeated exit sends no second
                        // notification.
                        if(isInsideOSGeofence) {
                            PrefHelper.put(appContext, "inside_geofence_area", false);

                            NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(appContext);
                            if (wakeUpNotifier != null) {
                                wakeUpNotifier.onExitGPSArea();

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    // Start the coverage service to check the coverage exit
                                    if (AndroidCoverageService.hasTriggeredEnterCoverage()) {
                                        Log.restricted(logTag, "handleExitGeofences >> startAndroidCoverageService -> checkExit");
                                        // A coverage enter or site enter was triggered, so the
                                        // coverage service is started in exit-check mode with a
                                        // timeout of 0 to wait for the coverage exit.
                                        WakeUpScanManager.startAndroidCoverageService(getApplicationContext(), 0, true);
                                    } else { // Exit coverage and stop the coverage service
                                        // Without a triggered enter there is nothing to wait for:
                                        // coverage exit is reported at once and the coverage
                                        // service is stopped.
                                        wakeUpNotifier.onExitCoverage();

                                        Context smCtx = getApplicationContext();

                                        Intent startServiceIntent = new Intent(smCtx, AndroidCoverageService.class);
                                        smCtx.stopService(startServiceIntent);
                                    }
                                }
                            }
                        }
                    }

                    stopSelf();
                }
            }
        }

        // Not restarted by the system after a kill unless start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.restricted(logTag," >> onDestroy");
    }
}
