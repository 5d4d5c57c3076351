/*
 * Runs a Bluetooth LE scanning sensor on its own looper thread. Public calls such as
 * startSampling, stopSampling, pause, resume, reset and quitWorker queue numbered messages, and
 * BleHandler carries them out on that thread. Scan results reach addMeasurement on a separate scan
 * result thread. Advertisements collect in the shared measurement packet under that packet's lock,
 * and deliverData hands each batch to the listener and observer, then empties it. The state field
 * gates this: data is kept and delivered only in state 2, pause moves to 3, stopSensor returns to
 * 1, and a failed start or null context gives -1. Subclasses supply startScanning and
 * stopScanning.
 */
package app.ble2;

import app.beacon.AdvertisementData;
import app.beacon.AdvertisementPacket;
import app.beacon.ScanListener;
import app.beacon.SensorWorker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;

import coverage.client.MeasurementSink;

import app.sensor.LocationSensor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public abstract class BleSensor extends SensorWorker
{
    /**
     * Timestamp of the newest advertisement in the last delivered batch, copied in deliverData
     * before the packet is reset.
     */
    public long lastMeasurementTime;
    /**
     * Wall-clock time of the latest scan result, written by the scan result callback on the scan
     * result thread.
     */
    public long lastScanTime;
    /**
     * SystemClock.elapsedRealtime of the last reset that message 6 carried out; together with
     * resetIntervalMs it limits how often resets happen.
     */
    public long lastResetTime = 0L;
    /**
     * Minimum gap between two resets in message 6; when running is true the gap is not enforced.
     */
    public long resetIntervalMs = 6000L;
    /**
     * Period in ms handed to postFlush and used by ScanRestarter to re-arm itself; the scan
     * callback switches it between 50 and 1100.
     */
    public long scanIntervalMs = 1100L;
    /**
     * Only VERY_LOW changes behaviour here: it makes message 6 skip the stop-and-restart.
     */
    public ScanMode2 scanMode = ScanMode2.HIGH;
    /**
     * When false, reset() runs only the superclass reset and logging, and no message 6 is queued.
     */
    public boolean resetEnabled = true;
    public boolean advancedControl = false;
    /**
     * The packet being filled and also the lock shared by addMeasurement, deliverData and message
     * 1; it is final, so the lock object never changes.
     */
    public final AdvertisementPacket measurement;
    public BluetoothAdapter bluetoothAdapter;
    public final ArrayList pendingMeasurements = new ArrayList();
    /**
     * Per instance, created by this sensor's worker thread in run().
     */
    public BleHandler commandHandler;
    public boolean started = false;
    public ScanListener listener;

    /**
     * Looper thread that processes scan results, so callbacks do not wait on the measurement lock
     * themselves.
     */
    public HandlerThread scanThread;
    /**
     * Counted down once by run() after looper, commandHandler and handler are set.
     */
    public final CountDownLatch looperReady = new CountDownLatch(1);
    public Handler scanHandler;
    public UuidMap uuidMap;

    /**
     * Only VERY_LOW is tested in this file.
     */
    public enum ScanMode2 {
        VERY_LOW,
        LOW,
        HIGH
    }

    /**
     * The worker thread starts before the context is checked; the constructor waits until run() has
     * made its looper and commandHandler, so a start right after construction reaches this sensor. A null
     * context leaves state at -1.
     */
    public BleSensor( ContextWrapper context, ISensorObserver so) {
        this.tag = "[BLE]";
        this.observer = so;
        this.worker = new Thread(this);
        this.worker.setName("BL_Thread");
        this.worker.start();
        try { this.looperReady.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        // The scan result thread starts after the BLE looper is ready, so scanHandler is non-null
        // before the constructor returns.
        this.scanThread = new HandlerThread("Scan result thread");
        this.scanThread.start();
        this.scanHandler = new Handler(this.scanThread.getLooper());
        this.state = 0;
        if (context == null) {
            this.state = -1;
        } else {
            this.context = context;
            this.state = 1;
        }

        try {
            // Any exception here, including a missing bluetooth service, is caught below, so the
            // adapter can stay null and later code checks it before use.
            this.bluetoothAdapter = ((BluetoothManager)this.context.getApplicationContext().getSystemService("bluetooth")).getAdapter();
            if (this.bluetoothAdapter != null) {
                this.bluetoothAdapter.isEnabled();
            }

            // run() has already set handler before releasing looperReady, so this only creates one
            // if handler is still null at this point.
            if (handler == null) {
                handler = new Handler(looper);
            }

            if (this.flushTask == null) {
                // The flush task is created once per instance and reused; ScanRestarter posts
                // itself again on handler with scanIntervalMs.
                this.flushTask = new ScanRestarter(this);
            }
        } catch (Exception e) {
            Log.alwaysWarn(this.tag, "Cannot get bluetoothManager !");
        }

        // Assigned last, but before any scan can start, because scanning only begins from messages
        // handled later.
        this.measurement = new AdvertisementPacket();
    }

    @Override
    public final void finalize() {
        // Dropping the context makes later isActive report location as available, but
        // isBleSupported then returns false.
        this.state = 0;
        this.context = null;
    }

    public final void addMeasurement(String macAddress, int rssi, byte[] scanRecord, long timeMillis) {
        synchronized(this.measurement) {
            // Results that arrive while paused (3), stopped (1) or failed (-1) are dropped, not
            // queued.
            if (this.state == 2) {
                AdvertisementData ad = new AdvertisementData(macAddress, rssi, scanRecord, timeMillis);
                this.measurement.advertisements.add(ad);
                // lastUpdate follows the newest added advertisement, which deliverData later
                // copies into lastMeasurementTime.
                this.measurement.lastUpdate = ad.timestamp;
            }

        }
    }

    public final void startSensor(boolean skipClean) {
        Log.restricted(this.tag, "startSensorImpl >> mIsLogger: " + this.running + ", " + "advancedControl: " + this.advancedControl + ", isBleAvailable: " + isBleAvailable(this.context));
        this.postFlush(this.scanIntervalMs);
        // Retries apply only when running or advancedControl is set and BLE is currently
        // unavailable.
        if ((this.running || this.advancedControl) && !isBleAvailable(this.context)) {
            // The loop does not check availability again: it always makes three more postFlush
            // calls and blocks the caller for about 300 ms.
            for(int i = 0; i < 3; ++i) {
                this.postFlush(this.scanIntervalMs);
                Log.alwaysWarn(this.tag, "tryToStartHardware >> didnt suceed in start hardware, new try...");

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A sensor that is already scanning (2) or paused (3) is left as is, so a repeated start
        // message does nothing.
        if (this.state != 2 && this.state != 3) {
            this.state = 1;
            // 12 is BluetoothAdapter.STATE_ON; any other adapter state is only logged, and the
            // start still goes on.
            if (this.bluetoothAdapter != null && this.bluetoothAdapter.getState() != 12) {
                Log.writeToLog(this.tag, "BLE hardware: " + this.bluetoothAdapter.getState());
            }

            if (this.state != 1) {
                Log.alwaysWarn(this.tag, "Cannot start BLE sensor: previous state = " + this.state);
                return;
            }

            // mode 0 is what message 6 requires before it will reset the scan.
            if (this.startScanning(skipClean)) {
                this.mode = 0;
            } else {
                this.state = -1;
                Log.alwaysWarn(this.tag, "Cannot start BLE sensor: not available = " + this.state);
            }

        }
    }

    @Override
    public final void reset() {
        super.reset();
        Log.logDebugLine(this.context.getApplicationContext(), this.tag + " Reset Ble sensors from native ..... " + this.resetEnabled);
        Log.alwaysWarn(this.tag, "Reset Ble sensors from native ..... " + this.resetEnabled);
        // removeMessages before sendEmptyMessage keeps at most one reset queued; the empty message
        // has no extras, so message 6 reads skipClean as false.
        if (commandHandler != null && this.resetEnabled) {
            commandHandler.removeMessages(6);
            commandHandler.sendEmptyMessage(6);
        }

    }

    public final void deliverData() {
        synchronized(this.measurement) {
            // Outside state 2 the packet is left untouched, so advertisements already gathered
            // stay until a later delivery in state 2.
            if (this.state == 2) {
                if (this.listener != null) {
                    ((MeasurementSink) this.listener).dispatchSensorData(this.measurement);
                }

                if (this.observer != null) {
                    Log.restricted(this.tag, "*************** bleMeas : " + this.measurement.getAdvertisementCount());
                    long curtime = System.currentTimeMillis();
                    this.observer.notifyOfNewData(TSENSORTYPE.BLE, this.measurement.toBytes());
                    // ts holds the time of the previous delivery. Example: previous at
                    // 1,000,000 ms and now 1,310,000 ms gives a gap of 310000, which is over
                    // 300000, so "nothing since 310000ms" is logged.
                    synchronized(measurements) {
                        // After a stop resets ts to 0, the first delivery sets ts to now, so its
                        // gap is 0 and the 300000 ms branch cannot be taken.
                        if (this.ts == 0L) {
                            this.ts = curtime;
                        }

                        measurements.add(this.measurement.getAdvertisementCount());
                        if (this.ts == 0L || curtime <= this.ts + 300000L) {
                            // Otherwise the count history is logged once it holds more than
                            // delay entries. logStatus then empties it.
                            if (measurements.size() > this.delay) {
                                this.logStatus("delivery completed more than " + this.delay);
                            }
                        } else {
                            this.logStatus("delivery completed nothing since " + (curtime - this.ts) + "ms");
                        }

                        this.ts = curtime;
                    }
                }

                // Read before reset() clears the packet, so it holds the last batch's newest
                // timestamp.
                this.lastMeasurementTime = this.measurement.lastUpdate;
                this.measurement.reset();
            }

        }
    }

    public final void stopSensor() {
        // Message types 2, 7, 8 and 9 are left queued; only flush, resume, pause, reset and stop
        // messages are removed.
        this.clearPending();
        Log.logDebugLine(this.context.getApplicationContext(), this.tag + "stopSensorImpl >> status: " + this.state + ", order: " + this.status);
        if (commandHandler != null) {
            commandHandler.removeMessages(1);
            commandHandler.removeMessages(4);
            commandHandler.removeMessages(3);
            commandHandler.removeMessages(6);
            commandHandler.removeMessages(5);
        }

        // stopScanning runs only if scanning or paused; the state still ends at 1 either way, so
        // message 6 can call startSensor straight after this.
        if (this.state == 2 || this.state == 3) {
            this.stopScanning();
        } else {
            Log.alwaysWarn(this.tag, "Cannot stop BLE sensor: previous state = " + this.state);
        }

        if (this.status == 1) {
            this.clearPending();
        }

        this.logStatus("stopSensorImpl ");
        // Clearing ts makes the next deliverData start a new gap measurement.
        this.ts = 0L;
        this.mode = 1;
        this.state = 1;
    }

    public static boolean isBleAvailable(ContextWrapper context) {
        // context must be non-null, because this line dereferences it outside the try; an
        // unavailable adapter or any exception in the try gives false.
        boolean hasSystemFeature = context.getSystemService("bluetooth") != null && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
        boolean bleIsEnabled;

        try {
            BluetoothAdapter adapter = ((BluetoothManager)context.getApplicationContext().getSystemService("bluetooth")).getAdapter();
            bleIsEnabled = adapter != null ? adapter.isEnabled() : false;
        } catch (Exception e) {
            bleIsEnabled = false;
        }

        return hasSystemFeature && bleIsEnabled;
    }

    @Override
    public final void logStatus(String logPrefix) {
        synchronized(measurements) {
            String log = "";
            // Example: stored counts 3 and 5 give " >> [3,5,]", including the trailing comma; an
            // empty history gives an empty string.
            if (measurements.size() > 0) {
                log = " >> [";

                for(Iterator iterator = measurements.iterator(); iterator.hasNext(); ) {
                    log = log + iterator.next() + ",";
                }

                log = log + "]";
            }

            Log.logDebugLine(this.context, this.tag + logPrefix + "[STATUS] with (" + measurements.size() + " meas): " + log);
            // Emptying the history here is what lets deliverData count up to delay again.
            measurements.clear();
        }
    }

    @Override
    public final void quitWorker() {
        // The hasMessages check keeps at most one quit message queued; message 9 calls
        // refreshSensor on the looper thread.
        if (commandHandler != null && !commandHandler.hasMessages(9)) {
            commandHandler.sendEmptyMessage(9);
        }

    }

    @Override
    public final boolean isActive() {
        // A null context passes the location test, but isBleSupported then returns false, so the
        // result is false.
        boolean bleIsEnabled = this.context != null ? LocationSensor.isAnyProviderEnabled(this.context) : true;
        return bleIsEnabled && this.isBleSupported() && this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
    }

    @Override
    public final synchronized boolean startSampling() {
        // postFlush runs even when commandHandler is null and false is returned.
        this.postFlush(this.scanIntervalMs);
        // commandHandler stays null until run() creates it on the worker thread.
        if (commandHandler == null) {
            return false;
        }
        // A start already queued is not duplicated; message 2 calls startSensor(false).
        if (!commandHandler.hasMessages(2)) {
            commandHandler.sendEmptyMessage(2);
        }
        return true;
    }

    @Override
    public final synchronized void stopSampling() {
        this.clearPending();
        // The stop runs later, on the looper thread, by way of message 5 and stopSensor.
        if (commandHandler != null && !commandHandler.hasMessages(5)) {
            commandHandler.sendEmptyMessage(5);
        }

        int i = 0;

        // Wait up to 10 x 20 ms for the scan to stop
        while(i < 10) {
            try {
                // Returns as soon as state leaves 2 and 3, or after about 200 ms at most; if this
                // is called on the looper thread itself, message 5 cannot run meanwhile, so the
                // full wait is spent.
                if (this.state == 2 || this.state == 3) {
                    Thread.sleep(20L);
                    ++i;
                    continue;
                }
            } catch (InterruptedException e) {
            }

            // An interrupt also ends up here, so the wait stops early without restoring the
            // interrupt flag.
            return;
        }

    }

    public abstract boolean startScanning(boolean skipClean);

    @Override
    public final void pause() {
        Log.alwaysWarn(this.tag, "Pause Ble sensors .....");
        if (commandHandler != null) {
            // Replacing any queued pause keeps one pending; message 3 sets state 3 before
            // stopScanning, so addMeasurement drops results from then on.
            commandHandler.removeMessages(3);
            commandHandler.sendEmptyMessage(3);
        }

    }

    public abstract void stopScanning();

    public final boolean isBleSupported() {
        return this.context != null && this.context.getSystemService("bluetooth") != null && this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    @Override
    public final void resume() {
        Log.alwaysWarn(this.tag, "Resume Ble sensors .....");
        if (commandHandler != null) {
            // Message 4 restarts scanning only when isActive() holds and the state is still 3; it
            // does not set the state itself.
            commandHandler.removeMessages(4);
            commandHandler.sendEmptyMessage(4);
        }

    }

    @Override
    public final void run() {
        // The steps must run in this order: the looper must exist before the handlers bind to it,
        // and looperReady is released only after all of them exist, since the constructor is
        // waiting on it.
        Looper.prepare();
        looper = Looper.myLooper();
        Log.restricted(this.tag, "BLE Looper.prepare() ");
        commandHandler = new BleHandler(this);
        handler = new Handler(looper);
        this.mode = -1;
        this.looperReady.countDown();
        // Blocks this worker thread and handles messages until the looper is quit.
        Looper.loop();
    }

    public final void refreshSensor() {
        // quitSafely lets the scan result thread finish the results already posted before it
        // stops.
        super.quitWorker();
        if (this.scanThread != null) {
            this.scanThread.quitSafely();
        }
    }

    // Runs the sensor commands on the BLE looper thread
    public static final class BleHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a discarded sensor alive; handleMessage
         * ignores messages once it is gone.
         */
        public WeakReference owner;

        @Override
        public final void handleMessage(Message msg) {
            BleSensor sensor = (BleSensor)this.owner.get();
            if (msg != null && sensor != null) {
                switch (msg.what) {
                    case 1:
                        synchronized(sensor.measurement) {
                            // Empty batches are skipped; deliverData takes the same lock again,
                            // which Java allows because the lock is reentrant.
                            if (sensor.measurement.getAdvertisementCount() > 0) {
                                sensor.deliverData();
                            }
                            break;
                        }
                    case 2:
                        sensor.startSensor(false);
                        break;
                    case 3:
                        sensor.state = 3;
                        sensor.stopScanning();
                        break;
                    case 4:
                        Log.alwaysWarn(sensor.tag, "Resume Ble sensors >> isActive(): " + sensor.isActive() + " && mStatus: " + sensor.state);
                        if (sensor.isActive() && sensor.state == 3) {
                            sensor.startScanning(false);
                        }
                        break;
                    case 5:
                        sensor.stopSensor();
                        break;
                    case 6:
                        boolean skipClean = msg.getData().getBoolean("scan_callback_reset", false);
                        Log.logDebugLine(sensor.context.getApplicationContext(), sensor.tag + "resetImpl >> Reset BLE with status: " + sensor.state + ", mode: " + sensor.scanMode + ", mIsLogger/advanced: " + sensor.running + "/" + sensor.advancedControl);
                        // A reset needs a scan mode other than VERY_LOW, state 2 and mode 0, which
                        // a successful startSensor sets.
                        if (sensor.scanMode != ScanMode2.VERY_LOW && sensor.state == 2 && sensor.mode == 0) {
                            // Example: resetIntervalMs 6000 and a last reset 4000 ms ago means the
                            // reset is skipped unless running is true.
                            if (SystemClock.elapsedRealtime() - sensor.lastResetTime < sensor.resetIntervalMs && !sensor.running) {
                                Log.alwaysWarn(sensor.tag, "Reset BLE ignored to prevent reset scan too frequently on Android N ");
                                break;
                            }

                            try {
                                sensor.stopSensor();
                                // Sleeps 500 ms on the looper thread between stop and start,
                                // delaying every other queued command by that long.
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            sensor.startSensor(skipClean);
                            // Recorded after the restart, so the next interval counts from when
                            // the restart finished.
                            sensor.lastResetTime = SystemClock.elapsedRealtime();
                        }
                        break;
                    case 7:
                        sensor.clearPending();
                        break;
                    case 8:
                        sensor.postFlush(sensor.scanIntervalMs);
                        break;
                    case 9:
                        sensor.refreshSensor();
                        break;
                    default:
                        Log.alwaysError("BleSensor", "Unexpected message!");
                }
            }

        }

        public BleHandler(BleSensor sensor) {
            this.owner = new WeakReference(sensor);
        }
    }
}
