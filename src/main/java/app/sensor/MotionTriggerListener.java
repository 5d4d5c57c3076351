/*
 * Reacts to a significant-motion trigger: it records the first trigger's times on the shared
 * sensor state, then prepares or re-arms a 60-second end timer on the callback sink. It then flags
 * motion to the service manager, logs the start and starts sampling on the sensor.
 */
package app.sensor;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import app.support.MotionTimer;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.MeasurementSink;

import java.util.Timer;

public final class MotionTriggerListener extends TriggerEventListener {
    public final SignificantMotionSensor state;

    public MotionTriggerListener(SignificantMotionSensor instance) {
        this.state = instance;
    }

    @Override
    public final void onTrigger(TriggerEvent event) {
        /* Record the timestamps of the first trigger */
        if(this.state.lastUpdateMillis == 0 && this.state.lastEventMillis == 0) {
            this.state.lastUpdateMillis = event.timestamp;
            this.state.lastEventMillis = System.currentTimeMillis();
        }
        MeasurementSink sink = (MeasurementSink) this.state.callback;
        if(sink.sensorHost == null) {
            sink.sensorHost = new MotionTimer();
            sink.sensorHost.listener = sink;
        } else {
            // Each later trigger cancels the pending timer and schedules a new end task 60 s out;
            // the first trigger only creates the timer holder.
            if(sink.sensorHost.timer != null) {
                sink.sensorHost.timer.cancel();
            }
            sink.sensorHost.timer = new Timer();
            sink.sensorHost.timer.schedule(sink.sensorHost.new MotionEndTask(), 60000);
        }
        NaoServiceManager.getService().getNaoContext().serviceManager.setMotionEvent(1);
        Log.logDebugLine(sink.contextWrapper, "[MOTION] START");
        this.state.startSampling();
    }
}
