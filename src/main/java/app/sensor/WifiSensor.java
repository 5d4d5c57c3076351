package app.sensor;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.WifiController;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;
import coverage.client.MeasurementSink;
import app.geofence.AndroidCompat;
import app.beacon.ReceiverCompat;
import app.beacon.ScanListener;
import app.beacon.SensorWorker;
import app.beacon.WifiScanList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi sensor run from its own looper thread. state is -1 when there is no WifiManager, 0 when
 * just built, 1 when ready or stopped, and 2 while scanning. All scan control goes through
 * wifiHandler messages: 1 is a scan check, 2 start, 3 stop and 4 reset.
 */
public final class WifiSensor extends SensorWorker
{
	// Wifi scan schedule management
	public long lastScanResultTime; // ms
	// Android Specific Members
	public IntentFilter scanResultsFilter;
	public IntentFilter supplicantStateFilter;
	public IntentFilter wifiStateFilter;
	public WifiManager wifiManager;
	public String lastBssid;

	/// Wifi sniffing params
	public long lastScanTime; //ms
	public long lastMeasureTime; // ms
	public WifiScanList scanData;
	public WifiManager.WifiLock wifiLock;
	public ScanResultReceiver scanReceiver;
	public SupplicantStateReceiver supplicantReceiver;
	public NetworkStateReceiver networkReceiver;
	// Delay between the scan start and the last measure (-1: no measure yet)
	public long measureDelay = -1;
	public long startTime;
	// Optimization
	public ArrayList<WifiConfiguration> disabledNetworks;
	public boolean optimizationEnabled;
	public boolean networksDisabled;

	public boolean scanInProgress;
	public boolean measurePending;
	public boolean resetPending;
	public ScanListener listener = null;

	// Wifi Scanner Handler
	public static WifiScanHandler wifiHandler;

	/**
	 * Registration state of the broadcast receivers
     */
	public static boolean scanReceiverRegistered = false;
	/**
	 * The registration flags are static, so they describe the receivers process-wide, across all
	 * instances.
	 */
	public static boolean supplicantReceiverRegistered = false;
	public static boolean networkReceiverRegistered = false;

	/**
	 * Wi-Fi scanning is completely managed by the handler
     */
	public static final class WifiScanHandler extends Handler
	{
		/**
		 * A weak reference keeps queued messages from holding a discarded sensor alive. Messages
		 * that arrive after the sensor is collected are dropped.
		 */
		public WeakReference<WifiSensor> ownerRef;

		/**
		 * @param owner: WifiSensor owner
         */
		public WifiScanHandler(WifiSensor owner)
		{
			ownerRef = new WeakReference<WifiSensor>(owner);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			WifiSensor owner = ownerRef.get();

			if ((msg == null) || (owner == null))
				return;

			switch (msg.what)
			{
				case 3: // Stop scanning
					if (wifiHandler != null)
					{
						// Drop every queued check, start, stop and reset so none of them runs
						// against the receivers and lists torn down below.
						wifiHandler.removeMessages(1);
						wifiHandler.removeMessages(4);
						wifiHandler.removeMessages(2);
						wifiHandler.removeMessages(3);
						owner.measurePending = false;
					}
					// Teardown happens only from state 2. In any other state the warning is logged
					// and nothing changes.
					if (owner.state == 2)
					{
						//  Unregister broadcast receiver
						if ((owner.scanReceiver != null) && (scanReceiverRegistered))
						{
							if (owner.context != null)
								try
								{
									// A receiver is unregistered only when its flag says it is
									// registered. Android throws IllegalArgumentException for an
									// unknown receiver, and that is only logged.
									owner.context.unregisterReceiver(owner.scanReceiver);
									scanReceiverRegistered = false;
								}
								catch (IllegalArgumentException e)
								{
									Log.alwaysError(ScanResultReceiver.class.getName(), e.toString());
								}
						}
						//  Unregister broadcast receiver
						if ((owner.supplicantReceiver != null) && (supplicantReceiverRegistered))
						{
							if (owner.context != null)
								try
								{
									owner.context.unregisterReceiver(owner.supplicantReceiver);
									supplicantReceiverRegistered = false;
								}
								catch (IllegalArgumentException e)
								{
									Log.alwaysError(SupplicantStateReceiver.class.getName(), e.toString());
								}
						}
						//  Unregister broadcast receiver
						if ((owner.networkReceiver != null) && (networkReceiverRegistered))
						{
							try
							{
								owner.context.unregisterReceiver(owner.networkReceiver);
								networkReceiverRegistered = false;
							}
							catch (IllegalArgumentException e)
							{
								Log.alwaysError(NetworkStateReceiver.class.getName(), e.toString());
							}
						}
						/* Release the Wifi lock */
						if ((owner.wifiLock != null) && (owner.wifiLock.isHeld()))
							owner.wifiLock.release();

						// This leaves optimizationEnabled false, so the start path at message 2
						// will not disable networks again unless optimization is re-enabled.
						owner.setOptimization(false); // Force re-enable other Wifi networks

						owner.scanData = null;
						owner.scanReceiver = null;
						owner.supplicantReceiver = null;
						owner.networkReceiver = null;
						owner.scanResultsFilter = null;
						owner.supplicantStateFilter = null;
						owner.wifiStateFilter = null;
						owner.wifiLock = null;

						owner.state = 1;
						owner.mode = 1;
					}
					else
						Log.alwaysWarn(WifiSensor.class.getName(), "cannot stop Wifi scanner (not running)");
					break;
				case 2: // Start scanning
					if (owner.wifiManager != null)
						owner.wifiManager.isWifiEnabled();
					// Start works only from state 1. State 0 means run() has not finished setup,
					// and -1 means there is no WifiManager.
					if (owner.state == 1) // Not running yet
					{
						boolean success = false;
						int retry = 0;

						// Create the Wifi lock
						owner.wifiLock = owner.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.example.Nao");
						/* Does not count on locking to track lock status */
						owner.wifiLock.setReferenceCounted(false);

						owner.scanData = new WifiScanList();

						// State is still 1 here, so setOptimization acts and other networks are
						// disabled before the first scan.
						owner.setOptimization(owner.optimizationEnabled);

						/* Acquire the Wifi lock */
						if ((owner.wifiLock != null) && (!owner.wifiLock.isHeld()))
							try
							{
								// The lock is not reference counted, so the single release at stop
								// frees it no matter how often it was acquired.
								owner.wifiLock.acquire();
							}
							catch (Exception e)
							{
								Log.alwaysWarn(WifiSensor.class.getName(), "cannot acquire Wifi Lock : " + e);
							}

						owner.scanResultsFilter = new IntentFilter();
						owner.scanResultsFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
						owner.supplicantStateFilter = new IntentFilter();
						owner.supplicantStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
						owner.wifiStateFilter = new IntentFilter();
						owner.wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
						owner.scanReceiver = owner.new ScanResultReceiver();
						owner.supplicantReceiver = owner.new SupplicantStateReceiver();
						owner.networkReceiver = owner.new NetworkStateReceiver();


						// Register broadcast receiver
						if ((owner.context != null) &&
								(owner.scanResultsFilter != null) &&
                            (!scanReceiverRegistered))
						{
                            // Each receiver is registered at most once per process. The static
                            // flags block a second registration if start runs again.
                            ReceiverRegistrar.register(owner.context, owner.scanReceiver, owner.scanResultsFilter);
							scanReceiverRegistered = true;
						}
						// Register broadcast receiver
						if ((owner.context != null) &&
								(owner.supplicantStateFilter != null) &&
                            (!supplicantReceiverRegistered))
						{
                            AndroidCompat.registerSupplicantReceiver(owner.context, owner.supplicantReceiver, owner.supplicantStateFilter);
							supplicantReceiverRegistered = true;
						}
						// Register broadcast receiver
						if ((owner.context != null) &&
								(owner.wifiStateFilter != null) &&
	                            (!networkReceiverRegistered))
						{
							ReceiverCompat.registerWrappedReceiver(owner.context, owner.networkReceiver  , owner.wifiStateFilter);
							networkReceiverRegistered = true;
						}

						/* Start scanning for Wifi devices, retrying on failure */
						success = owner.launchScan();
						// Up to 9 retries one second apart, so a failing startScan blocks this
						// handler thread for about 9 s. State still becomes 2 even if every
						// attempt fails.
						while (!success && retry < 9)
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
							}
							success = owner.launchScan();
							retry ++;
						}

						owner.state = 2;
						owner.mode = 0;
					}
					else if (owner.state == 2)
						wifiHandler.removeMessages(2);
					else
						Log.alwaysWarn(WifiSensor.class.getName(), "cannot start Wifi scanner (not ready)");
					break;
				case 1: // Scan results expected
					// Arrives about 1000 ms after each successful launchScan. It marks a
					// measurement as due. If entries are already collected they are delivered now;
					// otherwise the next scan broadcast delivers them.
					owner.measurePending = true;
					if ((owner.scanData != null) && (owner.scanData.entries.size() > 0))
						owner.onScanUpdate(false);
					break;
				//   We didn't receive the SCAN_RESULT_AVAILABLE message
				case 4:
					if (owner.wifiManager != null && !owner.wifiManager.isWifiEnabled())
						break;

					Log.restricted(WifiSensor.class.getName(), "reset lvl1");
					int currentState = owner.state;
					// Reset acts only while scanning. Mode drops to 1 and returns to 0. Wi-Fi is
					// power-cycled only when the supplicant is not COMPLETED, so a completed link
					// is left up.
					if (currentState == 2)
					{
						owner.switchMode(1);

						if ( owner.wifiManager.getConnectionInfo()!= null && owner.wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED){
							Log.restricted(WifiSensor.class.getName(), "reset lvl2");
							// Locking the WifiManager orders the disable and enable with any other
							// code that synchronizes on the same object.
							synchronized (owner.wifiManager)
							{
								WifiController.disableWifi(owner.context);
							}

							// Make sure the context is okay
							if (owner.context == null)
								Log.alwaysError(WifiSensor.class.getName(), "Error turnWifiOn : ContextWrapper is null!");
							else
								// Turn-on WiFi!
								synchronized (owner.wifiManager)
								{
									WifiController.enableWifi(owner.context);
								}
						}

						if (currentState == 2)
							owner.switchMode(0);
						// Clearing the flag lets reset() post a new reset message.
						owner.resetPending = false;
					}
					break;
				default:
					Log.alwaysError(WifiSensor.WifiScanHandler.class.getName(), "Unexpected message!");
					break;
			}
		}
	}

	/*
	 * Android broadcast receiver for Wifi availability events
	 * and scan results retrieval
	 */
	public final class ScanResultReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Every SCAN_RESULTS_AVAILABLE broadcast feeds onScanUpdate, including scans not
			// started by this sensor.
			WifiSensor.this.onScanUpdate(true);
		}
	}

	/*
	 * SupplicantStateReceiver class
	 * Resets the sensor when the device gets disconnected from its access point
	 */
	public final class SupplicantStateReceiver extends BroadcastReceiver
	{
		public SupplicantState lastState = null;

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

			// Reset happens only on a COMPLETED to DISCONNECTED transition. The first broadcast
			// after registration only records the state.
			if ((lastState != null) && (lastState == SupplicantState.COMPLETED) && (newState == SupplicantState.DISCONNECTED))
			{

				WifiSensor.this.reset();
			}
			lastState = newState;
		}
	}

	/*
	 * NetworkStateReceiver class
	 */
	public final class NetworkStateReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			Log.restricted(NetworkStateReceiver.class.getName(), "Net state --> " + netInfo.getState().name());

		}
	}

	/*******************************************************
	 * Unused methods --> Abstract
	 */
	@Override
	public final void pause()
	{
	}

	@Override
	public final void resume()
	{
	}

	@Override
	public final void setConfigParam(SensorConfigParam configParam)
	{
	}

	@Override
	public final void setPowerMode(TSENSORPOWERMODE mpowerMode)
	{
	}

	/*******************************************************
	 * Public Interface
	 */
	// Constructors
	public WifiSensor(ContextWrapper cont, ISensorObserver obs)
	{
		tag = "[Wifi]";
		networksDisabled = false;
		disabledNetworks = null;
		scanData = null;  //detected bssids list

		// Android
		scanResultsFilter = null;
		supplicantStateFilter = null;
		wifiStateFilter = null;
		wifiManager = null;
		lastMeasureTime = 0;
		this.scanData = null;
		this.wifiLock = null;
		this.scanReceiver = null;
		this.supplicantReceiver = null;
		this.measurePending = false;
		this.resetPending = false;
		this.networkReceiver = null;
		
		// Gathering the parameters
		observer = obs;
		// All fields are set before the worker thread starts, because run() reads state, context
		// and optimizationEnabled.
		context = cont;
		// Get the Wifi manager from the global context
		wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// If we cannot retrieve one, then the service is invalid
		state = ((wifiManager == null)) ? -1 : 0;

		this.optimizationEnabled = false;
		startTime = System.currentTimeMillis();

		//	Start a new thread
		worker = new Thread(this);
		worker.setName("WS_Thread");
		worker.start();
	}

	// Destructor
	@Override
	public final void finalize()
	{
		listener = null;
		context = null;
		wifiManager = null;
	}

	/**
	 * Test if the Wi-Fi interface is active
	 * @return true is Wi-Fi is active, false otherwise
	 */
	@Override
	public final boolean isActive()
	{
		if (wifiManager == null)
			return false;
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Main thread routine
	 * It runs the looper of the scan handler
	 */
	@Override
	public final void run()
	{
		// Initialize the Looper for the Handler
		Looper.prepare();
		// The handler is bound to this thread's looper. Until this line runs, wifiHandler is null
		// and startSampling returns false.
		looper = Looper.myLooper(); // Get a reference to the looper
		wifiHandler = new WifiScanHandler(this); // Create the scan handler

		mode = 1;

		// Initialize the sensor state
		synchronized (this)
		{
			// Only a freshly built sensor (state 0) becomes ready. A sensor with state -1 stays
			// unusable.
			if (state == 0)
			{
				if (optimizationEnabled)
				{
					// The telephony listener is registered only if optimization was already
					// enabled when the thread reached this point.
					DataConnectionStateListener listener = new DataConnectionStateListener(this);
					TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					telMgr.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
				}

				if (wifiManager != null)
					wifiManager.isWifiEnabled();
				state = 1;
			}
		}
		Looper.loop(); // Start the looper
	}

	@Override
	public final boolean isRunning()
	{
		return (state == 2);
	}

	public final void disableOtherNetworks()
	{
		if (wifiManager == null)
			return;
		// This guard keeps a second call from replacing the backup list with networks that are
		// already disabled.
		if (networksDisabled)
			return;

		// Drop any existing or in-progress association before its configuration is disabled.
		if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED ||
				wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.ASSOCIATING ||
				wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE ||
				wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.GROUP_HANDSHAKE
			)
		{
			wifiManager.disconnect();
		}

		disabledNetworks = new ArrayList<>();
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		// Only networks not already DISABLED are backed up, so restoreNetworks turns back on
		// exactly what this method turned off.
		if (configuredNetworks != null)
		for (WifiConfiguration configuredNetwork : configuredNetworks)
		{
			//	Skip networks that are already disabled
			if (configuredNetwork.status != WifiConfiguration.Status.DISABLED)
			{
				//	Backup (for later restoration)
				disabledNetworks.add(configuredNetwork);
				//	Disable
				Log.alwaysWarn(WifiSensor.class.getName(), "DBG: disable network :" + configuredNetwork.SSID + "  id:" + configuredNetwork.networkId);
				wifiManager.disableNetwork(configuredNetwork.networkId);
			}
		}
		wifiManager.saveConfiguration(); // Saves the configuration to a permanent storage site
		networksDisabled = true;
	}


	// Re-enable the networks disabled by disableOtherNetworks()
	public final void restoreNetworks()
	{
		int id;
		if (wifiManager == null)
			return;
		if (!networksDisabled)
			return;
		if (disabledNetworks != null)
			for (WifiConfiguration wc : disabledNetworks)
			{
				//	Enable
				id = wc.networkId;
				Log.alwaysWarn(WifiSensor.class.getName(), "DBG: enable network :" + wc.SSID + "  id:" + id);

				// Entries without a valid network id (-1) are skipped. Passing false to
				// enableNetwork leaves the other networks enabled.
				if (id >= 0)
					wifiManager.enableNetwork(id, false);
			}
		wifiManager.saveConfiguration();
		disabledNetworks = null;
		networksDisabled = false;
		wifiManager.reassociate(); // associate to the best network!
	}

	// Optimization management
	public final synchronized void setOptimization(boolean enable)
	{
		this.optimizationEnabled = enable;
		// The change applies only in state 1 or 2. Otherwise only the flag is stored, for the next
		// start.
		if (state == 1 || state == 2)
		{
			if (this.optimizationEnabled)
				disableOtherNetworks();
			else
				restoreNetworks();
		}

		Log.restricted(WifiSensor.class.getName(), "ws_optim=" + this.optimizationEnabled + " disabled=" + networksDisabled);
	}

	/**
	 * Returns false when there is no connection info, when RSSI is above -70 (e.g. -65), or within
	 * 10 s of startTime once a measurement exists. Otherwise it returns true only when the scan
	 * list shows another BSSID with the same SSID and a stronger level.
	 */
	public final boolean shouldForceScan()
	{
		// No Wifi
		if (wifiManager == null)
			return false;
		if (wifiManager.getConnectionInfo() == null)
			return false;

		SupplicantState state = wifiManager.getConnectionInfo().getSupplicantState();
		if (state == null)
			return false;

		// wpa_supplicant is running and associated
		if (state.equals(SupplicantState.ASSOCIATED) && state.equals(SupplicantState.COMPLETED))
			return false;

		// High signal level
		if (wifiManager.getConnectionInfo().getRssi() > -70)
			return false;

		// A better AP for the same network is available?
		boolean hasAP = false;
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null)
			for (int i = 0; i < scanResults.size(); i++)
			{
				if (("\"" + scanResults.get(i).SSID + "\"").equals(wifiManager.getConnectionInfo().getSSID()) &&
						(!scanResults.get(i).BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) &&
						(scanResults.get(i).level > wifiManager.getConnectionInfo().getRssi()))
				{
					hasAP = true;
					break;
				}
			}
		// Startup delay
		if (measureDelay != -1 && measureDelay < 10000)
			return false;
		return hasAP;
	}

	/**
	 * Update the wifi scan list with the last scan results.
	 * This method is called after receiving a {@link android.net.wifi.WifiManager#SCAN_RESULTS_AVAILABLE_ACTION}
	 * broadcast
	 * @param fromScan: true if this method has been called from the scan receiver, false otherwise
	 */
	public final synchronized void onScanUpdate(boolean fromScan)
	{
		if (state != 2)
			return;

		if (fromScan)
		{
			/******************************************************************
			 *    SCAN RESULTS UPDATE
			 ******************************************************************/
			lastScanResultTime = System.currentTimeMillis();
			// Results are appended to the list. launchScan clears it before each scan, so it
			// holds one round. timestamp is the launch time and lastUpdate is when the results
			// arrived.
			if (this.scanData != null)
			{
				// get the Wifi scan results
				List<ScanResult> scanResults = wifiManager.getScanResults();
				long fgStartTime = lastScanTime;
				long fgEndTime = lastScanResultTime;
				if (scanResults != null)
				{
					// Update the list
					for (int i = 0; i < scanResults.size(); i++)
						scanData.entries.add(scanData.new AccessPoint(scanResults.get(i)));
					scanData.timestamp = fgStartTime;
					scanData.lastUpdate = fgEndTime;
				}
			}

			// Remove all messages from the scan thread queue if there any RESET
			if (resetPending && this.scanData != null && this.scanData.entries.size() > 0)
			{
				if (wifiHandler != null)
					wifiHandler.removeMessages(4);
				resetPending = false;
				Log.restricted(WifiSensor.class.getName(), "Removing pending MSG_RESET messages from the queue");
			}
		}

		/******************************************************************
		 *    SAMPLE/MEASURE
		 ******************************************************************/
		if (measurePending)
		{
			// Milliseconds since the sensor was built or the last forced scan. shouldForceScan
			// reads this value.
			measureDelay = System.currentTimeMillis() - startTime;
			WifiScanList probe = scanData;
			if (listener != null)
				((MeasurementSink)listener).dispatchSensorData(probe);
			if (observer != null)
			{
				observer.notifyOfNewData(TSENSORTYPE.WIFI, scanData.toBytes());
				// Delivery stats
				synchronized (measurements)
				{
					Log.restricted(tag, "*************** wifiMeas");
					long now = System.currentTimeMillis();
					// The first delivery only sets ts. Each later one stores the gap
					// since the previous delivery, e.g. 1200 ms.
					if (ts == 0)
						ts = now;
					else measurements.add((int)(now - ts));
					// The 30 s check runs against the previous delivery time. It never fires on
					// the first delivery, because ts was just set to now.
					if ((ts != 0) && (now > ts + 30000))
						logStatus("No WifiInfo delivery completed since " + (now - ts) + "ms");
					else
						if (measurements.size() > delay)
							logStatus("More than " + delay + " WifiInfo delivery completed");

					ts = now;
				}
			}
			lastMeasureTime = System.currentTimeMillis();
			measurePending = false;
			// The list is cleared only after both the listener and the observer have been handed
			// the data.
			this.scanData.clear();


			/******************************************************************
			 *    WIFI Optimization
			 ******************************************************************/
			try
			{
				if (shouldForceScan())
				{
					try
					{
						// The 2500 ms sleep holds the sensor lock, so onScanUpdate and launchScan
						// calls from other threads wait for it.
						scanInProgress = true; // Block auto scan triggering
						switchMode(1);
						Thread.sleep(2500);
						switchMode(0);
						startTime = System.currentTimeMillis();
					}
					catch (InterruptedException e)
					{
						Log.alwaysError(WifiSensor.class.getName(), e.toString());
					}
				}
				// Debugging
				if (lastBssid == null)
				{
					lastBssid = new String();
				}

				if (lastBssid != null &&
						wifiManager != null &&
						wifiManager.getConnectionInfo() != null &&
						wifiManager.getConnectionInfo().getSupplicantState() != null &&
						(wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.ASSOCIATED) || wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED)) &&
						wifiManager.getConnectionInfo().getBSSID() != null &&
						!lastBssid.equalsIgnoreCase(wifiManager.getConnectionInfo().getBSSID()))
				{
					Log.alwaysWarn(WifiSensor.class.getName(), lastBssid + " - [ " + wifiManager.getConnectionInfo().getBSSID() + " ]");
					lastBssid = wifiManager.getConnectionInfo().getBSSID();
				}
			}
			catch (NullPointerException e)
			{
				Log.alwaysError(WifiSensor.class.getName(), e.toString());
			}
			// Trigger a new scan (if optimization caused a mode switch then auto scan trigging is prevented)
			if (!scanInProgress)
				launchScan();
			scanInProgress = false;
		}
	}

	/**
	 * Launch a new scan to collect WiFi data
	 * It clears all previously collected data from the scanData member
	 */
	public final synchronized boolean launchScan()
	{
		// Clear previously collected data
		if (scanData != null)
			scanData.clear();
		// Trigger a new scan
		boolean success = false;
		// This is set even when startScan fails. reset() uses it to keep a reset at least 5 s
		// after the last attempt.
		lastScanTime = System.currentTimeMillis();
		if (wifiManager != null)
		{
			success = wifiManager.startScan();
			if (!success)
				Log.restricted(WifiSensor.class.getName(), "Error in launchScan(): mWifiMng.startScan() failed!");
		}

		if (wifiHandler == null)
		{
			Log.restricted(WifiSensor.class.getName(), "Error in launchScan(): mWifiCollectorHandler is null!");
			success = false;
		}

		if (success)
		{
			try
			{
				// Message 1 is scheduled 1000 ms after this short pause.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
			// Check Wi-Fi scan completion
			Message msg = Message.obtain(wifiHandler, 1);

			if (msg != null)
				success = wifiHandler.sendMessageDelayed(msg, 1000);
			else
				success = false;
		}
		if (!success)
			Log.alwaysError(WifiSensor.class.getName(), "Error: cannot start a new wifi scan!");
		return success;
	}

	@Override
	public final boolean startSampling()
	{
		boolean success = false;
		// Start the sampling thread
		if (wifiHandler != null)
		{
			wifiHandler.sendEmptyMessage(2);
			success = true;
		}
		return success;
	}

	@Override
	public final void stopSampling()
	{
		// Stop the sampling thread
		if (wifiHandler != null)
			wifiHandler.sendEmptyMessage(3);

		int i = 0;
		try
		{
			// Wait at most 10 × 20 ms = 200 ms for the handler thread to leave state 2. The method
			// returns either way.
			while (i < 10 && state == 2)
			{
				Thread.sleep(20); // It may take some time!
				i++;
			}
		}
		catch (InterruptedException e)
		{
		}
	}

	// Start the Wifi sensor monitoring
	@Override
	public final void start()
	{
		super.start();
		// Print log msg
		Log.alwaysWarn(WifiSensor.class.getName(), "Starting Wifi sensors from native .....");
		// According to the current state of the sensor, do something...
		if (running)
			return;

		switchMode(0);
	}

	// Stop the Wifi sensor monitoring
	@Override
	public final void stop()
	{
		super.stop();
		// Print log msg
		Log.alwaysWarn(WifiSensor.class.getName(), "Stoping Wifi sensors from native .....");
		// According to the current state of the sensor, do something...
		if (running)
			return;
		switchMode(1);
	}

	// Reset the WiFi interface
	@Override
	public final void reset()
	{
		// At most one reset is queued at a time, and only in mode 0.
		super.reset();
		// If the sensor is started
		if (mode != 0 || resetPending)
			return;
		// Set a flag
		resetPending = true;
		// Post the reset at least 5 s after the last scan
		long wifiScanTime = System.currentTimeMillis() - lastScanTime;
		// For example, a last scan 1200 ms ago means the reset is posted with a 3800 ms delay.
		if (wifiScanTime >= 5000)
		{
			Log.restricted(WifiSensor.class.getName(), "MSG_RESET message posted");
			wifiHandler.sendEmptyMessage(4);
		}
		else
		{
			long delay = 5000 - wifiScanTime;
			Log.restricted(WifiSensor.class.getName(), "MSG_RESET message posted with a " + delay + "ms delay");
			wifiHandler.sendEmptyMessageDelayed(4, delay);
		}
	}
}
