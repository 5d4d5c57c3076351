/*
 * Runs a low-power BLE background scan whose results the system delivers as a broadcast
 * PendingIntent rather than a callback. startBackgroundScan builds manufacturer-data filters from
 * a stored UUID list and registers the scan through getBackgroundScanIntent.
 * isBackgroundScanRunning detects an active scan only by looking up that same PendingIntent
 * without creating it. stopBackgroundScan cancels the PendingIntent, so later lookups fail. Shared
 * state sits in preferences, the static weakReceivers list and the TriggerState store.
 */
package app.geofence;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;


import app.beacon.BeaconCheckLostScheduler;
import app.beacon.BluetoothStateReceiver;
import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.managers.NaoContext;

import androidx.core.content.ContextCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import app.beacon.ScanCallback2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import text.MessageBuilder;

public final class WakeUpScanManager {
    public Context context;
    public static BackgroundScanReceiver backgroundScanReceiver;
    public final String logTag = WakeUpScanManager.class.getSimpleName();
    /**
     * Trigger timing state over PrefsStore; stopBackgroundScan resets it whenever it acts.
     */
    public com.telmeno.models.TriggerState settingsStore;
    /**
     * Static, so it is shared by all instances; any remaining entry keeps isWakeUpEnabled true.
     */
    public static ArrayList<WeakReference<ScanCallback2>> weakReceivers = new ArrayList<>();
    /**
     * Failure reasons are appended here and nothing in this class clears it, so notes accumulate
     * across calls.
     */
    public String statusMessage = "";

    /**
     * Acts only when wake-up is no longer enabled or force is true. Dead weak references are
     * pruned first because isWakeUpEnabled counts the list.
     */
    public final void stopBackgroundScan(boolean force) {
        Log.restricted(this.logTag, "stopWakeUpBackgroundScan >> " + null + ", force: " + force);
        Iterator iterator = weakReceivers.iterator();
        while (iterator.hasNext()) {
            Reference reference = (WeakReference) iterator.next();
            if (reference.get() != null && reference.get() == null || reference.get() == null) {
                iterator.remove();
            }
        }
        if (!isWakeUpEnabled() || force) {
            PrefHelper.put(this.context, "inside_beacon_region", false);
            BeaconCheckLostScheduler.getInstance(this.context).stopScheduling();
            this.settingsStore.reset();
            // Scanner teardown runs only while the PendingIntent exists; the region flag,
            // scheduler and trigger state above are reset either way.
            if (isBackgroundScanRunning()) {
                Log.writeToLog(this.logTag, ">> stopBackgroundScan");
                PrefHelper.put(this.context, "background_scan_receiver", "");
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (!adapter.isEnabled()) {
                    Log.writeToLog(this.logTag, ">> stopBackgroundScan: BLE disabled");
                }
                if (adapter.getBluetoothLeScanner() != null) {
                    Log.writeToLog(this.logTag, ">> stopBackgroundScan: stopScan(getBackgroundScanIntent())");
                    // On API 31 and above without BLUETOOTH_SCAN the method returns here, before
                    // the intent is cancelled, so isBackgroundScanRunning still reports a scan.
                    if (Build.VERSION.SDK_INT > 30 && ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    adapter.getBluetoothLeScanner().stopScan(getBackgroundScanIntent());
                }
                // After cancelling, the FLAG_NO_CREATE lookup in isBackgroundScanRunning returns
                // null.
                getBackgroundScanIntent().cancel();
                if (Build.VERSION.SDK_INT > 30) {
                    Log.logDebugLine(this.context, this.logTag + " unregisterBackgroundScanReceiver");
                    ComponentName cn = new ComponentName(this.context, BackgroundScanReceiver.class);
                    PackageManager packageManager = this.context.getPackageManager();
                    // State 2 is COMPONENT_ENABLED_STATE_DISABLED and flag 1 is DONT_KILL_APP, so
                    // both receivers are disabled without killing the process.
                    packageManager.setComponentEnabledSetting(cn, 2, 1);
                    packageManager.setComponentEnabledSetting(new ComponentName(this.context, WakeUpReceiver.class), 2, 1);
                }
                isBackgroundScanRunning();
            }
        }
    }

    /**
     * Returns false when Bluetooth is off, which also cancels the intent, or when reading the
     * adapter throws, as on a device with no adapter. Otherwise it returns whether the scan
     * PendingIntent exists.
     */
    public final boolean isBackgroundScanRunning() {
        try {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Log.alwaysWarn(this.logTag, "is scan running: BLE disabled");
                this.statusMessage += " - BLE disabled";
                getBackgroundScanIntent().cancel();
                return false;
            }
        } catch (Exception e) {
            Log.alwaysWarn(this.logTag, "isBackgroundScanRunning: error");
            return false;
        }
        // Request code 3, the action and the target class must equal those in
        // getBackgroundScanIntent, since PendingIntent lookup matches on them.
        boolean z5 = Build.VERSION.SDK_INT > 30;
        // FLAG_NO_CREATE only looks up an existing broadcast, so null means no scan is registered.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 3, z5 ? new Intent(this.context, WakeUpReceiver.class).setAction("event_new_scan_result") : new Intent(this.context, BackgroundScanReceiver.class).setAction("event_new_scan_result"), 570425344);
        Log.restricted(this.logTag, MessageBuilder.build(">> background scan is running: ").append(broadcast != null).toString());
        return broadcast != null;
    }

    /**
     * Returns true only if this call starts the scan, or if one is already running while wake-up
     * is enabled. A running but disabled scan gives false, and so does no scan with wake-up
     * disabled.
     */
    public final boolean startBackgroundScan() {
        boolean z = Build.VERSION.SDK_INT > 30;
        if (isBackgroundScanRunning() || !isWakeUpEnabled()) {
            return isBackgroundScanRunning() && isWakeUpEnabled();
        }
        ((com.telmeno.models.PrefsStore) this.settingsStore.store).triggerPrefs.edit().putInt("exit_period_job", 90).apply();
        ((com.telmeno.models.PrefsStore) this.settingsStore.store).triggerPrefs.edit().putInt("exit_area_time", 180).apply();
        // Stays null unless the .nao directory and the stored app key both exist. A getUuidList
        // failure is logged and also leaves it null, which ends in the empty-list return.
        List<String> list = null;
        try {
            if (this.context.getExternalFilesDir(".nao") != null && PrefHelper.getSecure(this.context, "[naosdk]logs_app_key", null) != null) {
                list = NaoContext.getUuidList(this.context.getExternalFilesDir(".nao").getAbsolutePath(), PrefHelper.getSecure(this.context, "[naosdk]logs_app_key", null));
            }
        } catch (Exception e) {
            Log.alwaysWarn(this.logTag, e.toString());
        }
        if (list == null || list.isEmpty()) {
            this.statusMessage = this.statusMessage + " - UUID list is empty";
            return false;
        }
        ArrayList<ScanFilter> filters = new ArrayList<>();
        for (String str : list) {
            Log.restricted(this.logTag, ">>  " + str);
            // Manufacturer data filter matching the 16-byte UUID at offset 2.
            byte[] manufacturerData = new byte[23];
            // Mask bytes 0-1 and 18-22 are zero, so only bytes 2 to 17 must match and the rest of
            // manufacturerData is ignored.
            byte[] dataMask = new byte[23];
            Arrays.fill(dataMask, 0, 2, (byte) 0);
            Arrays.fill(dataMask, 2, 18, (byte) 1);
            Arrays.fill(dataMask, 18, 23, (byte) 0);
            // Strings must be plain hex of even length with at least 32 digits. An odd length
            // overruns charAt, and fewer than 16 bytes make the arraycopy throw.
            int length = str.length();
            byte[] uuidBytes = new byte[length / 2];
            int i = 0;
            while (i < length) {
                int index = i / 2;
                // Example: "a3" gives (10 << 4) + 3 = 163, stored as byte -93.
                uuidBytes[index] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
                i += 2;
            }
            System.arraycopy(uuidBytes, 0, manufacturerData, 2, 16);
            filters.add(new ScanFilter.Builder().setManufacturerData(76, manufacturerData, dataMask).build());
        }
        // Set only when startScan returns 0, its success code for the PendingIntent form.
        boolean z5 = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            Log.alwaysWarn(this.logTag, "enableBackgroundDetection: BLE disabled");
            this.statusMessage = this.statusMessage + " - BLE disabled";
        } else {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
            // Only fine location is checked; without it no scan starts and the reason goes into
            // statusMessage.
            if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                z5 = adapter.getBluetoothLeScanner().startScan(filters, builder.build(), getBackgroundScanIntent()) == 0;
            } else {
                this.statusMessage = this.statusMessage + " - ACCESS_FINE_LOCATION missing.";
            }
            Log.logDebugLine(this.context, "startBackgroundScan >> " + z5);
            if (z5) {
                PrefHelper.put(this.context, "background_scan_receiver", BackgroundScanReceiver.class.getName());
                // z is true on API 31 or above and was read at entry. There the region flag and
                // trigger state are reset instead of scheduling the lost-beacon check.
                if (z) {
                    Log.alwaysWarn(this.logTag, "result true but states nok");
                    PrefHelper.put(this.context, "inside_beacon_region", false);
                    this.settingsStore.reset();
                } else {
                    BeaconCheckLostScheduler instance = BeaconCheckLostScheduler.getInstance(this.context);
                    int intervalSeconds = this.settingsStore.getExitPeriodJob();
                    // A negative value keeps the scheduler's current period; 90 seconds, for
                    // example, sets periodMs to 90000.
                    if (intervalSeconds > -1) {
                        instance.periodMs = intervalSeconds * 1000;
                    }
                    instance.startScheduling();
                }
            }
            isBackgroundScanRunning();
        }
        return z5;
    }

    public final PendingIntent getBackgroundScanIntent() {
        // 167772160 is FLAG_UPDATE_CURRENT | FLAG_MUTABLE, so each call returns the same matching
        // PendingIntent, creating it if none exists.
        return PendingIntent.getBroadcast(this.context, 3, Build.VERSION.SDK_INT > 30 ? new Intent(this.context, WakeUpReceiver.class).setAction("event_new_scan_result") : new Intent(this.context, BackgroundScanReceiver.class).setAction("event_new_scan_result"), 167772160);
    }

    /**
     * Enabled when a notifier class name is stored or any weak receiver remains.
     */
    public final boolean isWakeUpEnabled() {
        return PrefHelper.get(this.context, "[naosdk]wake_up_notifier", null) != null || !weakReceivers.isEmpty();
    }

    /**
     * Builds the notifier named in preferences by reflection with its no-argument constructor, a
     * new instance per call. Returns null when no name is stored or reflection fails.
     */
    public static NAOWakeUpNotifier createWakeUpNotifier(Context context) {
        try {
            String str = PrefHelper.get(context, "[naosdk]wake_up_notifier", null);
            if (str != null) {
                NAOWakeUpNotifier naoWakeUpNotifier = (NAOWakeUpNotifier) Class.forName(str).newInstance();
                naoWakeUpNotifier.setContext(context);
                return naoWakeUpNotifier;
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the service only if a notifier can be built and hasGeofenceService passes. A timeout
     * of -1 becomes 3600000 ms, one hour.
     */
    public static void startAndroidCoverageService(Context context, int timeout, boolean checkExit) {
        if (createWakeUpNotifier(context) != null && StringFormatter.hasGeofenceService(context)) {
            Intent intent = new Intent(context, AndroidCoverageService.class);
            intent.putExtra("extra_timeout", timeout != -1 ? timeout : 3600000);
            if (checkExit) {
                intent.setAction("action_check_exit");
            }
            Log.logDebugLine(context, "startAndroidCoverageService >> checkExit: " + checkExit + ", timeout: " + timeout);
            ServiceHelper.startServiceWithSdkVersion(context, intent, true);
        }
    }

    /**
     * False when the flag was never stored.
     */
    public static boolean isInsideBeaconRegion(Context context) {
        return PrefHelper.get(context, "inside_beacon_region", false);
    }

    public WakeUpScanManager(Context context) {
        this.context = context.getApplicationContext();
        this.settingsStore = new com.telmeno.models.TriggerState(new com.telmeno.models.PrefsStore(this.context));
    }

    static {
        // Runs once at class load; only the BackgroundScanReceiver instance is kept.
        new BluetoothStateReceiver();
        backgroundScanReceiver = new BackgroundScanReceiver();
        new WakeUpReceiver();
    }
}
