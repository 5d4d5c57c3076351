/*
 * Performs one polling step for a cell sensor. It reads every reported cell into the sensor's
 * shared packet and hands the packet on when it holds samples. While the sensor is in state 2 it
 * posts a fresh copy of itself on the shared handler after the poll interval, so the chain ends
 * once the state changes.
 */
package app.sensor;

import app.beacon.CellInfoPacket;
import app.beacon.CellInfoSample;

import androidx.core.content.ContextCompat;

import android.content.pm.PackageManager;
import android.telephony.CellInfo;

import java.util.Iterator;
import java.util.List;

public final class CellInfoPollTask implements Runnable
{
    public final CellInfoSensor sensor;

    public final void run()
    {
    	    CellInfoPacket packet;
    	    // Without this permission no cell is read, but the task still reposts below while running.
        boolean flag = false;
        if (sensor.cellData != null && ContextCompat.checkSelfPermission(sensor.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
        {
            packet = sensor.cellData;
            List<CellInfo> celllist = sensor.telephony.getAllCellInfo();
            if (celllist != null)
            {
                CellInfo cellInfo;
                // Each CellInfo is wrapped in a sample; the add sits in the loop's update clause,
                // so it runs after the cast in the body.
                for (Iterator iterator = celllist.iterator(); iterator.hasNext(); packet.samples.add(new CellInfoSample(cellInfo)))
                    cellInfo = (CellInfo)iterator.next();

                // Counts every sample in the packet, so ones left from an earlier poll also
                // trigger a delivery.
                flag = packet.samples.size() > 0;
            }
        }
        if(flag)
        	    CellInfoSensor.deliverCellInfo(sensor);
        if(sensor.state == 2)
            CellInfoSensor.cellInfoHandler.postDelayed(new CellInfoPollTask(sensor), sensor.pollInterval);
    }

    public CellInfoPollTask(CellInfoSensor cellinfosensor)
    {
        sensor = cellinfosensor;
    }
}
