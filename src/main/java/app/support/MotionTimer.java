/*
 * Ends a motion period one minute after construction. A one-shot timer task clears the service's
 * motion event, logs the end and cancels its own timer so the timer thread stops.
 */
package app.support;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.MeasurementSink;

import java.util.Timer;
import java.util.TimerTask;

public final class MotionTimer {

    public final class MotionEndTask extends TimerTask {
        public void run() {
            // The cast needs listener to be set to a MeasurementSink before the minute passes.
            MeasurementSink ms = (MeasurementSink)listener;
            // log motion end
            NaoServiceManager.getService().getNaoContext().serviceManager.setMotionEvent(0);
            Log.logDebugLine(ms.contextWrapper, "[MOTION] END");
            timer.cancel(); //Terminate the timer thread
        }
    }

    public Timer timer;
    public SensorCallback listener;

    public MotionTimer () {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // 60*1000 = 60000 ms, and the task runs once.
        timer.schedule(new MotionEndTask(),60*1000); // 60 seconds
    }

}
