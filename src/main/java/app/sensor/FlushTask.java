/*
 * Runs once on a BLE sensor: if a start is pending it clears that flag before calling
 * scheduleTimeDown, so another run does nothing until the flag is set again.
 */
package app.sensor;

import app.ble2.BleSensor43;

public final class FlushTask implements Runnable
{
    public final BleSensor43 sensor;

    public final void run()
    {
        if (sensor.startPending)
        {
            sensor.startPending = false;
            sensor.scheduleTimeDown();
        }
    }

    public FlushTask(BleSensor43 blesensor)
    {
        sensor = blesensor;
    }
}
