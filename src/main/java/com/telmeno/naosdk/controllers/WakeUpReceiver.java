/*
 * Receives the broadcasts behind wake-up beacon monitoring and turns them into enter and exit
 * events for the app and for registered scan callbacks. A "beacon_check_lost" broadcast refreshes
 * the beacon states held by TriggerState, then either runs the exit path or reschedules or stops
 * the periodic lost-beacon check. Any other broadcast is read as a batch of Bluetooth LE scan
 * results: iBeacon frames are parsed, forwarded to callbacks and recorded, and the first beacon
 * seen raises the enter path. Enter and exit go through startCoverage, handleExitMonitoringRegion,
 * handleExitCoverageRegion and stopCoverageService, which share lastAction, inBeaconArea and the
 * static scan manager, trigger state and scheduler.
 */
package com.telmeno.naosdk.controllers;

import app.beacon.BeaconCheckLostScheduler;
import app.beacon.ScanCallback2;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.geofence.WakeUpScanManager;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.PrefsStore;
import com.telmeno.models.TriggerState;
import com.telmeno.naosdk.api.INAOCoverageClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.coverage.WakeUpExitWatcher;
import app.coverage.WakeUpStartTask;
import app.coverage.WakeUpStopTask;

/**
 * Also registered as a sensors listener, but each requirement callback only logs.
 */
public class WakeUpReceiver extends BroadcastReceiver implements NAOSensorsListener {
    public final String tag = getClass().getName();
    /**
     * Read by startCoverage and stopCoverageService to decide whether to start or stop; nothing in
     * this class assigns it.
     */
    public boolean coverageServiceRunning=false;
    /**
     * Replaced on every onReceive, and used later by the coverage client callbacks, which run
     * after the broadcast that set it.
     */
    public Context context;
    public Handler handler;
    public ExecutorService executor;
    /**
     * Indexed by a nibble value from 0 to 15 when bytes are turned into hex text.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Static fields outlive a single receiver instance and are shared by every instance in the
     * process.
     */
    public static WakeUpScanManager wakeUpScanManager;
    public static TriggerState triggerState;
    /**
     * Set to "action_check_enter" on monitoring exit and to an empty string on monitoring enter;
     * the coverage callbacks and startCoverage branch on whether it holds "action_check_exit".
     */
    public String lastAction;
    public SensorRequestRelay coverageHelper;
    public INAOCoverageClient coverageClient;
    public static BeaconCheckLostScheduler beaconScheduler;
    /**
     * Set true when the app is told of a beacon-area enter and false on exit; a true value keeps a
     * later enter trigger from starting coverage again.
     */
    public boolean inBeaconArea = false;

    /**
     * The coverage client, handler and executor are built once and reused on later calls, so this
     * method may run many times on one instance.
     */
    public final void startCoverage() {
        Log.restricted(tag, "checkWakeUpStatus");

        if(executor==null){
            executor = Executors.newSingleThreadExecutor();
        }

        if(coverageClient==null){
            // Callbacks from the coverage service; the enter and timeout paths skip stopping
            // coverage while an exit check is in progress.
            coverageClient = new INAOCoverageClient() {

                @Override
                public final void onBeaconCoverageEnter(String s) {
                    Log.restricted(tag, ">> onBeaconCoverageEnter: " + s);

                    //notify listeners
                    if (WakeUpScanManager.weakReceivers != null) {
                        // Cleared weak references return null and are skipped, so callbacks whose
                        // owners were collected are simply not called.
                        for (WeakReference<ScanCallback2> weak : WakeUpScanManager.weakReceivers) {
                            ScanCallback2 scanCallback = weak.get();
                            if (scanCallback != null) scanCallback.onBatchComplete();
                        }
                    }

                    //notify app
                    NAOWakeUpNotifier naoWakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(context);
                    if (naoWakeUpNotifier != null && lastAction != "action_check_exit") {
                        inBeaconArea = true;
                        naoWakeUpNotifier.onEnterBeaconArea();
                    }

                    if (lastAction != "action_check_exit") {
                        stopCoverageService();
                    }
                }

                @Override
                public final void onBeaconCoverageExit() {
                    Log.restricted(tag, ">> onBeaconCoverageExit");
                    // By precedence this reads as (SDK below 26 and lastAction is the exit check)
                    // or SDK 26 and up, so from API 26 every coverage exit is handled.
                    if ((Build.VERSION.SDK_INT < 26) && lastAction == "action_check_exit" ||
                            (Build.VERSION.SDK_INT >= 26)
                    ) {
                        handleExitCoverageRegion(context);
                    }
                }

                @Override
                public final void onError(NAOERRORCODE naoerrorcode, String s) {
                    Log.alwaysError(tag, "Error: "+naoerrorcode+" "+s);
                }

                // A timeout on the enter event stops coverage in the same way as a real enter,
                // without telling the app.
                @Override
                public final void setEnterEventTimeout(int i) {
                    Log.restricted(tag, ">> setEnterEventTimeout");
                    if (lastAction != "action_check_exit") {
                        stopCoverageService();
                    }
                }
            };
        }

        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }

        // The service class name comes from preferences; with no name stored, no coverage is
        // started and only the exit watcher below may run.
        String serviceName = PrefHelper.get(context, "[naosdk]service_name", null);
        Log.restricted(tag, "startCoverageHandle >> " + serviceName + " - coverageServiceRunning: " + coverageServiceRunning);

        if (serviceName != null && !coverageServiceRunning) {
            try {

                // Any failure here, such as the class not being found or the service failing to
                // start, is printed and swallowed, so the start task is skipped.
                Class clazz = Class.forName(serviceName);
                if (NaoServiceManager.getService() == null) {
                    NaoServiceManager.startService(context, clazz);
                }

                // start coverage from another thread
                new Thread(new WakeUpStartTask(this)).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs apart from the start block above, so an exit watch begins even when coverage was
        // already running.
        if(Objects.equals(lastAction, "action_check_exit")){
            Log.restricted(tag, "checkExitCoverage >> wait for exit site");
            new Thread(new WakeUpExitWatcher(this)).start();
        }
    }

    /**
     * Records that the device left the beacon region, restarts coverage in enter-check mode when
     * the app has a notifier, and then tells each live callback that scanning stopped.
     */
    public final void handleExitMonitoringRegion(Context context) {
        Log.writeToLog(tag, ">> handleExitMonitoringregion");
        PrefHelper.put(context, "inside_beacon_region", false);
        Log.restricted("WakeUpReceiver", "handleExitMonitoringRegion >> notifier: " + (WakeUpScanManager.createWakeUpNotifier(context) != null) + ", listeners: " + (WakeUpScanManager.weakReceivers != null ? WakeUpScanManager.weakReceivers.size() : 0));
        if (WakeUpScanManager.createWakeUpNotifier(context) != null) {
            lastAction = "action_check_enter";
            Log.restricted(tag, ">> mLastAction: " + lastAction);
            startCoverage();
        }

        // eventually notify other sdk clients
        if(WakeUpScanManager.weakReceivers != null && WakeUpScanManager.weakReceivers.size()>0) {
            for (WeakReference<ScanCallback2> weak : WakeUpScanManager.weakReceivers) {
                ScanCallback2 scanCallback2 = weak.get();
                if (scanCallback2 != null) scanCallback2.onStop();
            }
        }
    }

    /**
     * Sends onStop to callbacks, tells the app of the area exit, and reports a full coverage exit
     * only when the device is also outside the OS geofence (below API 26) or the stored beacon
     * region (API 26 and up); coverage is stopped in every case.
     */
    public final void handleExitCoverageRegion(Context context) {
        Log.writeToLog(tag, "triggExitCoverageRegion >> onBeaconCoverageExit");
        //notify other sdk clients
        if (WakeUpScanManager.weakReceivers != null) {
            for (WeakReference<ScanCallback2> weak : WakeUpScanManager.weakReceivers) {
                ScanCallback2 scanCallback = weak.get();
                if (scanCallback != null) scanCallback.onStop();
            }
        }
        //notify app
        NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(context);
        if (wakeUpNotifier != null) {
            inBeaconArea = false;
            wakeUpNotifier.onExitBeaconArea();
            if (Build.VERSION.SDK_INT < 26) {
                if (!AndroidGeofencingService.isInsideOSGeofence(context)) {
                    wakeUpNotifier.onExitCoverage();
                }
            }
            // The two SDK checks cover every level, so exactly one region test is applied.
            if (Build.VERSION.SDK_INT >= 26) {
                if (!WakeUpScanManager.isInsideBeaconRegion(context)) {
                    wakeUpNotifier.onExitCoverage();
                }
            }
        }
        stopCoverageService();
    }

    /**
     * Stopping runs on the single-thread executor, so stop tasks run in the order queued; the
     * executor and handler are created in startCoverage.
     */
    public final void stopCoverageService() {
        Log.restricted(tag, " >> stopCurrentService");

        if (Build.VERSION.SDK_INT < 26) {
            Log.restricted(tag, "stopTimeOutCheck");
            handler.removeCallbacks(null);
        }

        if (coverageServiceRunning) {
            Log.restricted(tag, "stopCoverageService >> coverageServiceRunning: " + coverageServiceRunning);
            if (coverageClient != null) {
                executor.execute(new WakeUpStopTask(this));
            } else {
                Log.alwaysWarn(tag, "Cannot stop coverage client because not instantiated");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Kept so that coverage callbacks running after this broadcast can reach a context.
        this.context = context;

        if(triggerState==null) {
            triggerState = new TriggerState(new PrefsStore(context));
        }

        if(beaconScheduler==null){
            beaconScheduler = BeaconCheckLostScheduler.getInstance(context);
        }

        // The lost-beacon check is a separate mode and always returns before the scan-result
        // handling below.
        if(intent.getAction().equals("beacon_check_lost")) {
                Log.restricted(tag, "checkLost >> inside: "+WakeUpScanManager.isInsideBeaconRegion(context));
                Context appContext = context.getApplicationContext();

                if(triggerState==null) triggerState = new TriggerState(new PrefsStore(appContext));
                if(beaconScheduler==null) beaconScheduler = BeaconCheckLostScheduler.getInstance(appContext);

            triggerState.updateBeaconStates();
            if(wakeUpScanManager == null)
                wakeUpScanManager = new WakeUpScanManager(appContext);
            if (!wakeUpScanManager.isWakeUpEnabled()) {
                //stop beacon because no listener
                Log.restricted(tag, "checkLost >> hasListeners: " + (!wakeUpScanManager.isWakeUpEnabled()));
                wakeUpScanManager.stopBackgroundScan(true);
            }else {
                boolean shouldExitTrigg = triggerState.shouldTriggerExit();
                if(shouldExitTrigg){
                    Log.restricted(tag, "checkLost >> shouldTriggExitMonitoringRegion - isInsideMonitoringRegion: "+WakeUpScanManager.isInsideBeaconRegion(appContext));
                    // The exit runs only when the stored region flag says inside and the SDK is
                    // above 30; in every other case the check schedule is stopped at the end.
                    if(WakeUpScanManager.isInsideBeaconRegion(appContext) && Build.VERSION.SDK_INT>30)
                        handleExitMonitoringRegion(appContext);
                }else {
                    if(WakeUpScanManager.isInsideBeaconRegion(appContext)) {
                        Log.restricted(tag, "checkLost >> going to startSchedulingCheckExitJob");
                        // A value of -1 or below keeps the scheduler's current period; otherwise
                        // seconds become milliseconds, for example 30 gives 30000.
                        int interval = triggerState.getExitPeriodJob();
                        if(interval>-1){
                            beaconScheduler.periodMs = interval*1000;//it's in second
                        }
                        beaconScheduler.startScheduling();
                        // Returns so the check stays scheduled while the device is still inside
                        // the region.
                        return;
                    }
                }

                beaconScheduler.stopScheduling();
            }
            return;
        }

        // only handle background scan results when a scan receiver is registered
        String pendingIntentAction = PrefHelper.get(context, "background_scan_receiver", null);
        if(pendingIntentAction == null) return;
        // Only batches with callback type 1, all-matches in ScanSettings, are handled; a missing
        // extra gives -1 and is dropped.
        int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE,
                -1);
        if (callbackType != 1)
            return;
        ArrayList<ScanResult> scanResults = intent
                .getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        for (ScanResult result : scanResults) {

            byte[] manufacturerData = result.getScanRecord().getBytes();
            String uuid = null;
            int start;
            int major;
            int minor;

            // Tries offsets 2 to 5 for the two marker bytes; requiring i + 23 < length keeps every
            // read in range, since with i = 5 the frame starts at 9 and the last minor byte sits
            // at 9 + 19 = 28, which equals i + 23.
            for (int i = 2; i <= 5 && i + 23 < manufacturerData.length; i++) {
                if ((manufacturerData[i + 2] & 0xff) == 0x02 //Identifies an iBeacon
                        && (manufacturerData[i + 3] & 0xff) == 0x15) //Identifies correct data length
                {
                    // start is the first UUID byte, two bytes past the markers; the UUID takes 16
                    // bytes, then major and minor take 2 bytes each.
                    start = i + 4;
                    byte[] uuidBytes = new byte[16];


                    System.arraycopy(manufacturerData, start, uuidBytes, 0, 16);


                    char[] hexChars = new char[uuidBytes.length * 2];
                    for (int j = 0; j < uuidBytes.length; j++) {
                        // Masking with 0xFF turns a signed byte into 0..255, so a byte of -1
                        // becomes 255 and gives "FF".
                        int v = uuidBytes[j] & 0xFF;
                        hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                        hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
                    }
                    // The five parts, 8 + 4 + 4 + 4 + 12 = 32 characters, are joined with no
                    // separators, so the key is all 32 hex digits in upper case.
                    uuid = new String(hexChars, 0, 8);
                    uuid += new String(hexChars, 8, 4);
                    uuid += new String(hexChars, 12, 4);
                    uuid += new String(hexChars, 16, 4);
                    uuid += new String(hexChars, 20, 12);

                    //-------------UUID found------------------

                    major = (manufacturerData[start + 16] & 0xff) * 0x100 + (manufacturerData[start + 17] & 0xff);

                    minor = (manufacturerData[start + 18] & 0xff) * 0x100 + (manufacturerData[start + 19] & 0xff);

                    break;
                }
            }


            //security check
            if (uuid == null) continue;

            // forward results to all clients listening
            if (WakeUpScanManager.weakReceivers != null) {
                for (WeakReference<ScanCallback2> weak : WakeUpScanManager.weakReceivers) {
                    ScanCallback2 scanCallback = weak.get();
                    if (scanCallback != null) scanCallback.onScanResult(result);
                }
            }

            // record the beacon as seen and trigger enter when it is the only one seen
            long now = System.currentTimeMillis();
            // Each beacon is keyed by its UUID alone, so beacons sharing a UUID but with a
            // different major or minor update the same entries.
            PrefsStore prefsStore = (PrefsStore) triggerState.store;
            prefsStore.beaconStates.edit().putInt(uuid, 1).apply();
            prefsStore.beaconTimestamps.edit().putLong(uuid, now).apply();
            boolean isEnterTrigg = false;
            // The enter trigger fires only when none has fired yet and exactly one UUID is marked
            // seen, which counts the UUID just written.
            if (!prefsStore.triggerPrefs.getBoolean("is_enter_trigged", false)) {
                HashSet<String> seenBeacons = new HashSet<>();
                for (Map.Entry<String, ?> entry : prefsStore.beaconStates.getAll().entrySet()) {
                    if ((Integer) entry.getValue() == 1) {
                        seenBeacons.add(entry.getKey());
                    }
                }
                if (seenBeacons.size() == 1) {
                    Log.restricted(triggerState.tag, "shouldTriggEnterMonitoringRegion >> trigg Enter AREA");
                    triggerState.setEnterTriggered(true);
                    triggerState.setExitTriggered(false);
                    isEnterTrigg = true;
                }
            }

            // With no enter this time, the states are refreshed and an exit is run if the trigger
            // state asks for one.
            if(!isEnterTrigg && triggerState.updateBeaconStates()){
                if(triggerState.shouldTriggerExit()){
                    handleExitMonitoringRegion(context);
                }
            }

            // Everything below is the enter path and runs only for the result that raised the
            // enter trigger.
            if(!isEnterTrigg) continue;

            Log.writeToLog(tag, "handleEnterMonitoringRegion >> isInside: "+WakeUpScanManager.isInsideBeaconRegion(context));

            PrefHelper.put(context, "inside_beacon_region", true);

            //notify other sdk clients
            if(WakeUpScanManager.weakReceivers!=null) {
                for (WeakReference<ScanCallback2> weak : WakeUpScanManager.weakReceivers) {
                    ScanCallback2 scanCallback2 = weak.get();
                    if (scanCallback2 != null) scanCallback2.onStart();
                }
            }else{ //weakReceivers is null
                // With no registered callbacks, a fresh manager checks whether wake-up is enabled;
                // if not, background scanning is stopped and this result is skipped.
                WakeUpScanManager scanManager = new WakeUpScanManager(context);
                if(!scanManager.isWakeUpEnabled()){
                    scanManager.stopBackgroundScan(true);
                    continue;
                }
            }

            if(!inBeaconArea) { //notify app
                NAOWakeUpNotifier wakeUpNotifier = WakeUpScanManager.createWakeUpNotifier(context);
                if (wakeUpNotifier != null) {
                    Log.restricted(tag, "handleEnterMonitoringRegion >> startAndroidCoverageService");
                    // Clearing lastAction lets the coverage enter and timeout callbacks stop
                    // coverage when they fire.
                    lastAction = "";
                    startCoverage();
                }
            }

                // Entering the region always starts the lost-beacon check, with the same
                // seconds-to-milliseconds period rule as the check-lost path.
                Log.restricted(tag, "handleEnterMonitoringRegion >> getExitPeriodJob(): "+triggerState.getExitPeriodJob());
                int interval = triggerState.getExitPeriodJob();
                if(interval>-1){
                    beaconScheduler.periodMs = interval*1000;//it is in second
                }
                beaconScheduler.startScheduling();

        }
    }

    /**
     * Each sensor requirement callback only logs, and nothing else in this class reacts to it.
     */
    @Override
    public final void requiresBLEOn() {
        Log.restricted(tag,"Require BLE");
    }

    @Override
    public final void requiresLocationOn() {
        Log.restricted(tag,"Require location");
    }

    @Override
    public final void requiresWifiOn() {
        Log.restricted(tag,"Require Wifi");
    }

    @Override
    public final void requiresCompassCalibration() {
        Log.restricted(tag,"Require compas");
    }

}
