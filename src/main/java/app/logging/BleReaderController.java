/*
 * Runs a readiness loop on a dispatcher. start drops any queued check, dispatches the stop task,
 * then posts the check with no delay. When the subclass's isReady is true, the check stores
 * canConnect's result as the running flag and stops there. Otherwise it reposts itself after the
 * settings delay, or after ten times that delay when BLE permission for the helper's bluetooth
 * mode is missing. The stop task calls isSupported, swallows any exception, then clears the flag,
 * and the remaining methods pass scan and advertise notifications on to the scanner.
 */
package app.logging;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;

import org.slf4j.Logger;

public abstract class BleReaderController {
    private final CallbackDispatcher2 dispatcher;
    private final Context context;
    private final ReaderSettings settings;
    private final BleScanner3 connection;
    private final ReaderEventSink helper;
    private final Runnable stopTask;
    private final Runnable timeoutTask;
    private static final Logger LOG = LoggerCache.getLogger(BleReaderController.class);
    /**
     * Written by both tasks on the dispatcher and read through isActive, hence volatile; it stays
     * false until a ready check gets true from canConnect.
     */
    private volatile boolean running = false;

    public BleReaderController(CallbackDispatcher2 dispatcher, Context appContext, ReaderSettings settings, ReaderEventSink helper, BleScanner3 connection) {
        this.dispatcher = dispatcher;
        this.context = appContext;
        this.settings = settings;
        this.connection = connection;
        this.helper = helper;
        this.stopTask = new StopTask();
        // Both tasks are built once, so removeCallbacks in registerCallbacks is given the same
        // ScheduleTask object that scheduleTask posts.
        this.timeoutTask = new ScheduleTask();
    }

    public final class ScheduleTask implements Runnable {
        private ScheduleTask() {}

        @Override
        public final void run() {
            if (isReady()) {
                LOG.getClass();
                // No repost happens on this branch, so the loop ends here until restart or
                // schedule posts the check again.
                running = canConnect();
            } else if (!BleSupportHelper.hasBlePermission(context, helper.bluetoothMode())) {
                // without permission, retry ten times less often
                LOG.getClass();
                // A settings delay of 500 gives a repost after 5000.
                scheduleTask(getSettings().getDelay() * 10L);
            } else {
                LOG.getClass();
                scheduleTask(getSettings().getDelay());
            }
        }
    }

    public final class StopTask implements Runnable {
        private StopTask() {}

        @Override
        public final void run() {
            try {
                // Only the side effects of isSupported matter here, since its boolean result is
                // dropped.
                isSupported();
            } catch (Exception e) {
                LOG.getClass();
            }
            // Reached even when isSupported threw, so the flag is always cleared.
            running = false;
        }
    }

    public BluetoothManager getBluetoothManager() {
        Context appContext = this.context;
        // The service name comes from a helper call on a string and two char values, and the
        // result is cast to BluetoothManager.
        return (BluetoothManager) appContext.getSystemService(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(">GO>LFEI<", (char) (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() ^ 0xe746d2c0), (char) (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() ^ 0x75638)));
    }

    public void start() {
        // reset goes first so the stale check is removed and the stop task queued before a new
        // check is posted.
        this.reset();
        this.restart();
    }

    public abstract boolean canConnect();

    public void schedule() {
        this.scheduleTask(0);
    }

    public void pause() {
        this.connection.onAdvertiseStopped();
    }

    public ReaderSettings getSettings() {
        return this.settings;
    }

    public void scheduleTask(long period) {
        this.dispatcher.postDelayed(this.timeoutTask, period);
    }

    public void resume() {
        this.connection.onScanStopped();
    }

    public synchronized boolean isActive() {
        return this.running;
    }

    public abstract boolean isReady();

    public void restart() {
        LOG.getClass();
        this.scheduleTask(0L);
    }

    public abstract boolean isSupported();

    public Context getContext() {
        return this.context;
    }

    public void registerCallbacks() {
        // The queued check is removed before the stop task is dispatched, so it cannot set running
        // again after the stop.
        this.dispatcher.removeCallbacks(this.timeoutTask);
        this.dispatcher.dispatch(this.stopTask);
    }

    public void cancelAll() {
        // Sends the same scan-stopped notification as resume, just as pause and clearPending both
        // send advertise-stopped.
        this.connection.onScanStopped();
    }

    public void startTasks() {
        this.connection.onAdvertiseStarted();
    }

    public void reset() {
        LOG.getClass();
        this.registerCallbacks();
    }

    public void stopTasks() {
        this.connection.onScanStarted();
    }

    public void clearPending() {
        this.connection.onAdvertiseStopped();
    }
}
