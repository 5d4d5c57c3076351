/*
 * Abstract base for ISensorProxy implementations that are also Runnable. It holds fields for a
 * handler, looper and worker thread, collects integer measurements, and logs their count, sum and
 * mean when a delivery ends. Subclasses supply startSampling and stopSampling, which switchMode
 * calls according to the requested mode. postFlush reschedules a single flush task on the handler,
 * and quitWorker clears queued work before quitting the looper; the start and reset hooks only
 * log.
 */
package app.beacon;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import app.ble2.ScanRestarter;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import java.util.ArrayList;

public abstract class SensorWorker extends ISensorProxy implements Runnable {
    public int mode;
    public int status;
    public Handler handler;
    public Looper looper;
    public Thread worker;

    public ISensorObserver observer;

    public boolean running;
    public ScanRestarter flushTask;
    public String tag;
    public ContextWrapper context;

    public final ArrayList measurements;
    public long ts;
    public int delay;

    public int state;

    public SensorWorker() {
        tag = "[" + getClass().getSimpleName() + "]";
        // mode starts at 1, so switchMode(1) does nothing until sampling sets mode to another
        // value.
        mode = 1;
        status = -1;
        running = false;
        context = null;

        measurements = new ArrayList();
        ts = 0;
        delay = 120;
    }

    public abstract boolean startSampling();

    public abstract void stopSampling();

    /**
     * ctlMode 0 starts sampling and ctlMode 1 stops it, each only when mode differs. This method
     * changes neither mode nor status: the sensor's sampling checks and sets them.
     */
    public final void switchMode(int ctlMode) {
        if (mode != 0 && ctlMode == 0) {
            startSampling();
        } else if (mode != 1 && ctlMode == 1) {
            stopSampling();
        }
    }

    public final void postFlush(long delay) {
        if (handler != null) {
            // Removing the task first keeps at most one flush pending, so repeated calls push it
            // later instead of queuing copies; nothing happens while handler is null.
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, delay);
        }
    }

    public void logStatus(String s) {
        // The final list also serves as the lock, so other code that locks it waits until the sum
        // and clear finish. Every element must be an Integer. The mean uses integer division: 10,
        // 20 and 31 give sum 61 and mean 20.
        synchronized (measurements) {
            int sum = 0;
            int avg = 0;
            if (measurements.size() > 0) {
                for (Object measurement : measurements) {
                    sum += ((Integer) measurement).intValue();
                }
                avg = sum / measurements.size();
            }
            try {
                Log.logDebugLine(context, tag + s + " [STATUS] sum (" + sum + ") with (" + measurements.size() + " meas)" + avg);
            } catch (Exception ex) {
                Log.alwaysWarn("DBG__", "logDebugLine failed with error : " + ex);
            }
            measurements.clear();
            return;
        }
    }

    public void quitWorker() {
        logStatus("delivery completed Quit");
        ts = 0;
        // ts is reset and pending callbacks are dropped before the looper quits.
        clearPending();
        if (looper != null)
            looper.quit();
    }

    public final void clearPending() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void start() {
        Log.logDebugLine(context, tag + " >> Starting sensor from native .....");
    }

    @Override
    public void stop() {
        // Queued work is cleared first; logStatus then empties measurements as well.
        clearPending();
        logStatus(" >> Stoping sensor from native ..... " + tag + "delivery completed");
    }

    @Override
    public void setConfigParam(SensorConfigParam param) {
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE tsensorpower) {
    }

    @Override
    public void reset() {
        Log.logDebugLine(context, tag + " >> Reset sensor from native .....");
    }

}
