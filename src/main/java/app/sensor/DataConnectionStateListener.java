/*
 * Watches mobile data connection changes and, when data stays disconnected after having been up,
 * turns Wi-Fi off and resets the owning sensor. The three mutable fields below carry state from
 * one callback to the next.
 */
package app.sensor;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;

public final class DataConnectionStateListener extends PhoneStateListener
{
	public final WifiSensor owner;
	/**
	 * Time of the latest transition into DATA_DISCONNECTED; repeated disconnected callbacks leave
	 * it unchanged.
	 */
	public long lastDisconnectMillis = 0L;
	public int lastDataState = TelephonyManager.DATA_DISCONNECTED;
	/**
	 * Set when data leaves the disconnected state; cleared by the next disconnected callback that
	 * arrives after the 6 s window.
	 */
	public boolean resetPending = false;
	
	public DataConnectionStateListener (WifiSensor caller)
	{
		owner = caller;
	}

	@Override
	public void onDataConnectionStateChanged (final int state)
	{
		String msg = "UNKNOWN";
		switch(state)
		{
			case TelephonyManager.DATA_DISCONNECTED:
                msg = "DATA_DISCONNECTED";
				break;

			case TelephonyManager.DATA_CONNECTED:
				msg = "DATA_CONNECTED";
				break;

			case TelephonyManager.DATA_CONNECTING:
				msg = "DATA_CONNECTING";
				break;

			

			case TelephonyManager.DATA_SUSPENDED:
				msg = "DATA_SUSPENDED";
				break;

		}

		Log.restricted(DataConnectionStateListener.class.getName(), "Telephony Data state --> " + msg);


		if (state == TelephonyManager.DATA_DISCONNECTED)
		{
			// Only the first disconnected callback after another state stamps the time, so the 6 s
			// window is measured from the transition. Example: connected, disconnect at 10 s,
			// another disconnected callback at 17 s gives 7 s > 6 s and a reset.
			if (lastDataState != TelephonyManager.DATA_DISCONNECTED)
			{
				lastDisconnectMillis = System.currentTimeMillis();
			}
			else if (((System.currentTimeMillis() - lastDisconnectMillis) > 6000L) && (resetPending))
			{
			    // Skips the reset while the owner started under 6 s ago, but resetPending is still
			    // cleared below.
			    if ((System.currentTimeMillis() - owner.startTime) > 6000L)
				{
					// turn Wi-Fi off before asking the sensor to reset
					try
					{
						if (owner.wifiManager.isWifiEnabled())
						{
							owner.wifiManager.setWifiEnabled(false);
							Thread.sleep(500L);
						}
					}
					catch (SecurityException se)
					{
						Log.alwaysError(WifiSensor.class.getName(), "SecurityException : " + se.toString());
					}
					catch (InterruptedException ie)
					{
					}
					catch (Exception e)
					{
						Log.alwaysError(WifiSensor.class.getName(), "Exception : " + e.toString());
					}
					Log.restricted(WifiSensor.class.getName(), "dataConnectivitySuggestsReset!");
					owner.reset();
				}
			    resetPending = false;
			}
		}
		else if (lastDataState == TelephonyManager.DATA_DISCONNECTED)
		{
			resetPending = true;
		}

		lastDataState = state;
	}

}
