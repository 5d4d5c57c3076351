package app.sensor;

import app.beacon.WifiApRecord;

import android.net.wifi.WifiInfo;

public final class WifiCellIdRefreshTask implements Runnable
{
	public final WifiCellIdSensor owner;

	public WifiCellIdRefreshTask (WifiCellIdSensor caller)
	{
		owner = caller;
	}


	@Override
	public void run()
	{
		boolean valid = false;
		WifiApRecord measure = owner.cellIdMeasurement;
		WifiInfo info = owner.wifiManager.getConnectionInfo();
		// only a connected access point (known BSSID) yields a measurement
		if ((info != null) && (info.getBSSID() != null))
		{
			measure.timestamp = System.currentTimeMillis();
			measure.encryption = 1;
			measure.ssid = info.getSSID();
			// Colons are stripped, so 00:11:22:33:44:55 becomes 001122334455.
			measure.bssid = info.getBSSID().replace(":", "");
			measure.rssi = info.getRssi();
			valid = true;
		}


		// Only a valid reading reports; without one the next task is still posted while running.
		if (valid)
		{
			WifiCellIdSensor.measureAndReschedule(owner);
		}
		else if (owner.state == 2)
		{
			WifiCellIdSensor.handler.postDelayed(new WifiCellIdRefreshTask(owner), owner.measurementIntervalMs);
		}
	}

}
