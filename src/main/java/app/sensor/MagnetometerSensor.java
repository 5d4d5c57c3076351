/*
 * Controls a magnetometer and gyroscope pair whose events go to a shared listener object. The
 * constructor looks up the default sensors, starts a looper thread and marks the sensor idle
 * (state 1). startSampling registers each sensor that exists through the listener, and
 * stopSampling unregisters them from the listener's sensor manager. State 2 marks running.
 */
package app.sensor;

import app.beacon.SensorWorker;

import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

public final class MagnetometerSensor extends SensorWorker
{

    public Sensor magneticSensor;
    public Sensor gyroscope;
    public MemsSensor magnetoListener;

    public MagnetometerSensor(ContextWrapper contextwrapper, MemsSensor memssensor)
    {
        tag = "[MemsMagneto]";

        magnetoListener = memssensor;
        SensorManager sensormanager = (SensorManager)contextwrapper.getSystemService("sensor");
        // Types 2 and 4 are Sensor.TYPE_MAGNETIC_FIELD and Sensor.TYPE_GYROSCOPE; each is null on
        // a device that lacks it, which the null checks below handle.
        magneticSensor = sensormanager.getDefaultSensor(2);
        gyroscope = sensormanager.getDefaultSensor(4);
        worker = new Thread(this);
        worker.setName("MS_Magneto_Thread");
        worker.start();
        context = contextwrapper;
        state = 1;
    }

    public final void finalize()
    {
        // Unregisters both sensors when the object is collected, so the listener gets no more
        // events for them.
        stopSampling();
    }

    public final boolean isActive()
    {
        boolean flag = true;
        // Active means only that the sensor service exists, not that either sensor does.
        if(context.getSystemService("sensor") == null)
        	    flag = false;
        return flag;
    }

    public final boolean isRunning()
    {
        boolean flag = false;
        if(state == 2)
            flag = true;
        return flag;
    }

    public final boolean startSampling()
    {
        // Only the magnetometer sets state 2; with a gyroscope alone mode becomes 0 but isRunning
        // stays false. True is returned even when nothing was registered.
        if(magnetoListener != null && magneticSensor != null)
        {
                magnetoListener.registerSensor(magneticSensor);
                state = 2;
                mode = 0;
        }
        if(magnetoListener != null && gyroscope != null)
        {
                magnetoListener.registerSensor(gyroscope);
                mode = 0;
        }
        return true;
    }

    public final void stopSampling()
    {
        if(magnetoListener != null && magneticSensor != null)
            magnetoListener.sensorManager.unregisterListener(magnetoListener, magneticSensor);

        if(magnetoListener != null && gyroscope != null)
            magnetoListener.sensorManager.unregisterListener(magnetoListener, gyroscope);
        // State and mode drop to idle even if neither sensor was registered.
        state = 1;
        mode = 1;
    }

    public final void pause()
    {
    }

    public final void reset()
    {
        super.reset();
        // The restart applies only to a running sensor in mode 0; a stopped sensor is left
        // stopped.
        if(state == 2 && mode == 0)
        {
            switchMode(1);
            switchMode(0);
        }
    }

    public final void resume()
    {
    }

    public final void run()
    {
        // Gives this worker a message loop on its own thread; run blocks in loop() until the
        // looper quits.
        Looper.prepare();
        looper = Looper.myLooper();
        mode = 1;
        Looper.loop();
    }

    public final void setConfigParam(SensorConfigParam sensorconfigparam)
    {
    
    }

    public final void setPowerMode(TSENSORPOWERMODE tsensorpowermode)
    {
    }

    public final void start()
    {
        super.start();
        Log.alwaysWarn(MagnetometerSensor.class.getName(), "Starting Mems Magneto sensors from native .....");
        switchMode(0);
    }

    public final void stop()
    {
        super.stop();
        Log.alwaysWarn(MagnetometerSensor.class.getName(), "Stoping Mems Magneto sensors from native .....");
        switchMode(1);
    }
}
