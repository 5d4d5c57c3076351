/*
 * Wraps the platform significant-motion trigger sensor as a SensorWorker: the constructor looks
 * the sensor up once, and startSampling and stopSampling arm or cancel a trigger request through a
 * MotionTriggerListener built around this instance. The remaining lifecycle methods do nothing and
 * report the worker as neither active nor running.
 */
package app.sensor;

import app.beacon.SensorWorker;

import app.support.SensorCallback;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telmeno.helpers.Log;

public final class SignificantMotionSensor extends SensorWorker
{
    public final SensorManager sensorManager;
    public final Sensor significantMotionSensor;

    public final MotionTriggerListener triggerListener;
    public SensorCallback callback;

    public long lastUpdateMillis = 0L;
    public long lastEventMillis = 0L;

    public boolean supportsSignificantMotion = false;



    public SignificantMotionSensor (ContextWrapper mContext) 
    {
        tag = "[SignificantMotion]";
        // A null context keeps whatever context the SensorWorker base already holds, and the
        // lookup below then uses that field.
        if (mContext != null)
        {
            context = mContext;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        significantMotionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        // Null from getDefaultSensor means the device lacks the sensor; both sampling calls then
        // only log a warning.
        supportsSignificantMotion = (significantMotionSensor != null);

        triggerListener = new MotionTriggerListener(this);
    }

    /*****
     * IMPLEMENTATION OF SensorWorker FUNCTIONS
     */
    @Override
    public boolean isActive ()
    {
        return false;
    }
    
    
    @Override
    public void run () 
    {
    }


    @Override
    public void pause ()
    {
    }

    @Override
    public boolean isRunning ()
    {
        return false;
    }
    
    
    @Override
    public void resume ()
    {
    }

    @Override
    public boolean startSampling ()
    {
        if (supportsSignificantMotion)
        {
            sensorManager.requestTriggerSensor(triggerListener, significantMotionSensor);
        }
        else
        {
            Log.alwaysWarn(tag, "Device not support SignificantMotion");
        }
        // Returns true even when the sensor is missing, so callers cannot detect the unsupported
        // case from this result.
        return true;
    }

    @Override
    public void stopSampling ()
    {
        if (supportsSignificantMotion)
        {
            sensorManager.cancelTriggerSensor(triggerListener, significantMotionSensor);
        }
        else
        {
            Log.alwaysWarn(tag, "Device not support SignificantMotion");
        }
    }
    /*
     *****/
}
