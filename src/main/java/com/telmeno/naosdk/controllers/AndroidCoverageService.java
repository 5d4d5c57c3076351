/*
 * Runs a short-lived Android service that starts beacon coverage monitoring, reacts to coverage
 * enter and exit callbacks, and then stops itself. onStartCommand records the intent action in
 * lastAction. The first start command also builds the single-thread executor, the main-looper
 * handler and an anonymous coverage client. It then launches CoverageStartTask on a new thread
 * when a service class name is stored and coverage is not marked running, and launches
 * CoverageExitWatcher when the action is "action_check_exit". The client callbacks read lastAction
 * and insideBeaconArea when they run to decide whether to notify the wake-up notifier and to
 * schedule stopCurrentService, while onDestroy queues CoverageStopTask before shutting the
 * executor down.
 */
package com.telmeno.naosdk.controllers;

import app.beacon.BluetoothStateReceiver;
import app.beacon.ScanCallback2;
import app.coverage.CoverageExitWatcher;
import app.coverage.CoverageStartTask;
import app.coverage.CoverageStopTask;
import app.coverage.CoverageTimeoutTask;
import app.geofence.WakeUpScanManager;
import coverage.client.SensorRequestRelay;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.INAOCoverageClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.fenletia.officealive.R;

import notifications.NotificationFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
* Background Service that handles beacon coverage enter and exit events.
*
* */
public class AndroidCoverageService extends Service implements NAOSensorsListener {

    //LOG TAG
    public String logTag = this.getClass().getSimpleName();
    /**
     * Created and registered on the first start command from API 26, and unregistered in onDestroy
     * when non-null.
     */
    public BluetoothStateReceiver bluetoothReceiver;
    public Context baseContext;

    public SensorRequestRelay helper;
    public ExecutorService executor;
    public Handler handler;
    /**
     * Action of the latest start intent, "action_check_enter" when the intent has none; in
     * "action_check_exit" mode enter callbacks neither report nor stop the service, and exits are
     * reported below API 26.
     */
    public String lastAction;
    /**
     * Set when an enter is reported and cleared by notifyCoverageExit, so onExitBeaconArea fires
     * once for each reported enter.
     */
    public boolean insideBeaconArea = false;
    /**
     * Filled only below API 26.
     */
    public int timeoutMs;

    /**
     * Only read in this class: it gates CoverageStartTask in onStartCommand and CoverageStopTask
     * in onDestroy; both tasks receive this service instance.
     */
    public boolean coverageServiceRunning = false;

    /**
     * Runnable that onDestroy removes from handler below API 26.
     */
    public CoverageTimeoutTask coverageState;
    public INAOCoverageClient coverageClient;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // From API 26 a service started in the background must call startForeground promptly; this
        // only happens when a wake-up notifier exists, using its notification or a generic one
        // built from the app's notification name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification;
            NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(getApplicationContext());

            if(wakeUpNotifier != null) {
                notification = wakeUpNotifier.wakeUpNotification();
                if(notification == null) {
                    Context context = getApplicationContext();
                    notification = NotificationFactory.createNotification(context,
                            context.getString(R.string.pst_notification_name),
                            context.getString(R.string.pst_notification_name),
                            android.R.drawable.ic_dialog_info,
                            NotificationFactory.getChannelId(context));
                }

                // Foreground id 1000 is the same one AndroidGeofencingService uses.
                startForeground(1000, notification);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        
        baseContext = getBaseContext();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered at most once per instance; any exception is logged and the start command
            // carries on.
            if (bluetoothReceiver == null) {
                try {
                    bluetoothReceiver = new BluetoothStateReceiver();

                    IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

                    registerReceiver(bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } catch(Exception e) {
                    Log.alwaysWarn(logTag, e.getMessage());
                }
            }
        }

        // Instantiate the executor and the coverage client helper
        if( executor == null ) {
            executor = Executors.newSingleThreadExecutor();
        }

        if(coverageClient == null) {
            // Built once and kept across start commands, so every callback sees the lastAction of
            // the most recent start intent, not of the one that created it.
            coverageClient = new INAOCoverageClient() {
                @Override
                public final void onBeaconCoverageEnter(String identifier) {
                    Log.restricted(logTag, ">> onBeaconCoverageEnter: " + identifier);

                    // Each callback whose weak reference is still live is told its batch is
                    // complete; collected ones are skipped.
                    if(WakeUpScanManager.weakReceivers != null) {
                        for (WeakReference<ScanCallback2> weakReferenceCB : WakeUpScanManager.weakReceivers) {
                            ScanCallback2 callback = weakReferenceCB.get();
                            if (callback != null) {
                                callback.onBatchComplete();
                            }
                        }
                    }

                    NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(baseContext);
                    // In exit-check mode an enter is ignored so CoverageExitWatcher can keep
                    // waiting for the exit.
                    if(wakeUpNotifier != null && !"action_check_exit".equals(lastAction)) {
                        insideBeaconArea = true;
                        wakeUpNotifier.onEnterBeaconArea();
                    }

                    if (!"action_check_exit".equals(lastAction))
                        stopCurrentService();
                }

                @Override
                public final void onBeaconCoverageExit() {
                    Log.restricted(logTag, ">> onBeaconCoverageExit");

                    // Below API 26 an exit is reported only in exit-check mode; from API 26 every
                    // exit is reported.
                    if((Build.VERSION.SDK_INT < Build.VERSION_CODES.O && "action_check_exit".equals(lastAction)) ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                        notifyCoverageExit(baseContext);
                    }
                }

                @Override
                public final void onError(NAOERRORCODE errorCode, String message) {
                    Log.alwaysError(logTag,"Error: " + errorCode + " " + message);
                }

                @Override
                public final void setEnterEventTimeout(int timeout) {
                    Log.restricted(logTag, ">> setEnterEventTimeout");
                    if( !"action_check_exit".equals(lastAction) )
                        stopCurrentService();
                }
            };
        }

        // Main-looper handler, so the delayed stopSelf from stopCurrentService runs on the main
        // thread.
        if( handler == null)
            handler = new Handler(baseContext.getApplicationContext().getMainLooper());

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            // default value: 1 hour (60 min)
            timeoutMs = intent.getIntExtra("extra_timeout", 3600000);
        }

        lastAction = intent.getAction() != null ? intent.getAction() : "action_check_enter" ;

        /*
        "action_check_exit" -> exit service is checking exit coverage
         */
        Log.restricted(logTag, ">> mLastAction: " + lastAction);

        // Get the Nao service class
        String service_name = PrefHelper.get(getApplicationContext(),"[naosdk]service_name",null);

        Log.restricted(logTag, "startCoverageHandle >> " + service_name + " - coverageServiceRunning: " + coverageServiceRunning);

        // A class-lookup failure is printed and neither the NAO service nor CoverageStartTask is
        // launched.
        if( service_name != null && !coverageServiceRunning) {
            try {
                Class<?> clazz = Class.forName(service_name);

                // Starts the NAO service only when none exists, since the start task runs against
                // its context.
                if( NaoServiceManager.getService() == null ) {
                    // start Nao Service to create the Naocontext
                    NaoServiceManager.startService(baseContext, clazz);
                }

                new Thread(new CoverageStartTask(this)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if("action_check_exit".equals(lastAction)) {

            Log.restricted(logTag, "checkExitCoverage >> wait for exit site");
            new Thread(new CoverageExitWatcher(this)).start();

        }

        // After the process is killed the system does not recreate the service unless new start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Tells live scan callbacks to stop, reports a beacon-area exit only after a reported enter,
     * and always schedules the service stop.
     */
    public final void notifyCoverageExit(Context context) {
        Log.writeToLog(logTag, "triggExitCoverageRegion >> onBeaconCoverageExit");

        // Notify the registered scan callbacks
        if(WakeUpScanManager.weakReceivers != null) {
            for (WeakReference<ScanCallback2> weakReferenceCB : WakeUpScanManager.weakReceivers) {
                ScanCallback2 callback = weakReferenceCB.get();
                if (callback != null) {
                    callback.onStop();
                }
            }
        }

        NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(context);
        if( wakeUpNotifier != null ) {
            // && binds tighter than ||: coverage exit is reported below API 26 when outside the OS
            // geofence flag, and from API 26 when outside the beacon region.
            if(insideBeaconArea) {
                insideBeaconArea = false;
                wakeUpNotifier.onExitBeaconArea();

                // exit coverage only when the device is no longer inside the OS geofence or beacon region
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                        !AndroidGeofencingService.isInsideOSGeofence(context) ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                !WakeUpScanManager.isInsideBeaconRegion(context)) {
                    wakeUpNotifier.onExitCoverage();
                }
            }
        }

        stopCurrentService();
    }

    /**
     * Returns true when the running NAO context's service manager has triggered either a coverage
     * enter or a site enter; false when no service or context exists.
     */
    public static boolean hasTriggeredEnterCoverage() {
        NaoServiceManager sManager = NaoServiceManager.getService();

        if( sManager != null && NaoServiceManager.getService().getNaoContext() != null ) {
            boolean trigger = NaoServiceManager.getService().getNaoContext().serviceManager.hasTriggeredEnterCoverage() ||
                    NaoServiceManager.getService().getNaoContext().serviceManager.hasTriggeredEnterSite() ;

            Log.restricted("AndroidCoverageService_DB",">> hasTriggeredEnterCoverage : " + trigger);

            return trigger;
        }

        return false;
    }

    @Override
    public final void onDestroy() {

        Log.restricted(logTag, "onDestroy >> coverageServiceRunning: " + coverageServiceRunning);

        // Cancels the pending coverageState runnable below API 26 so it cannot fire after
        // destruction.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            handler.removeCallbacks(coverageState);

        // The stop task is queued before shutdown, which still lets it run on the executor thread.
        if(coverageServiceRunning) {
            if(coverageClient != null) {
                executor.execute(new CoverageStopTask(this));
            } else {
                Log.alwaysWarn(logTag, "Cannot stop coverage client because not instantiated");
            }
        }

        // Tasks already queued still run before the executor thread ends.
        if(executor != null) {
            executor.shutdown();
        }

        if(bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }

        super.onDestroy();
    }

    /**
     * Posts stopSelf 1000 ms later on handler, which onStartCommand must already have created;
     * each call posts its own stop.
     */
    public final void stopCurrentService() {
        Log.restricted(logTag, " >> stopCurrentService");

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                stopSelf();
            }
        }, 1000);
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent){
        Log.restricted(logTag, ">> onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The sensor-requirement callbacks only log the request.
     */
    @Override
    public final void requiresBLEOn() {
        Log.restricted(logTag, "Require BLE");
    }

    @Override
    public final void requiresCompassCalibration() {
        Log.restricted(logTag, "Require compas");
    }

    @Override
    public final void requiresLocationOn() {
        Log.restricted(logTag, "Require location");
    }

    @Override
    public final void requiresWifiOn() {
        Log.restricted(logTag, "Require Wifi");
    }
}
