/*
 * Provides a settings screen for choosing between two opening modes and for viewing a hidden list
 * of nearby readers. On creation, the two check boxes mirror HidSettings.getOpeningMode(); tapping
 * one stores 0 or 1 under "key_opening_mode" in "pref_hid_setting" and closes the screen. Five
 * taps on the title reveal the device list and post a Bluetooth, permission or scan task. A BLE
 * scan runs from onResume to onStop, and matching results update deviceList by address.
 * onBeaconsRanged instead rebuilds deviceList from ranged beacons, strongest signal first; both
 * paths then refresh deviceAdapter on the UI thread.
 */
package com.fenletia.officealive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import beacon.BeaconIdentifier;
import beacon.BeaconRecord;
import beacon.ResultCallback;

import com.fenletia.officealive.my.MyApplication;

import app.ui.BaseActivity;
import app.ui.DeviceListAdapter;
import app.ui.HidSettings;

import androidx.core.content.ContextCompat;
import logging.AppLogger;

import task.EnableBluetoothTask;
import task.RequestLocationPermissionTask;
import task.StartScanTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SettingAllowMobileAccessWhenActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public MyApplication app = null;
	public BluetoothAdapter bluetoothAdapter;
	public ListView deviceListView;
	/**
	 * Backing list of deviceAdapter, shared by scanCallback and onBeaconsRanged; each entry reads
	 * "Hid Reader-<id> <rssi>dBm", and changes become visible only after notifyDataSetChanged.
	 */
	public ArrayList<String> deviceList;
	public DeviceListAdapter deviceAdapter;
	/**
	 * Counts taps on the title and returns to 0 on the fifth tap, so each reveal needs five fresh
	 * taps.
	 */
	public int tapCount = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log("SettingAllowMobileAccessWhenActivity","onCreate");

		setContentView(R.layout.activity_setting_allow_mobile_access_when);
		this.app = (MyApplication)getApplicationContext();
		
		this.findViewById(R.id.back_button).setOnClickListener(this);	
		this.findViewById(R.id.btnClose).setOnClickListener(this);		
		this.firstModeCheckBox = (CheckBox) this.findViewById(R.id.checkBox1);
		this.firstModeCheckBox.setOnClickListener(this);
		this.secondModeCheckBox = (CheckBox) this.findViewById(R.id.checkBox2);
		this.secondModeCheckBox.setOnClickListener(this);
		
		this.firstModeCheckBox.setChecked(false);
		this.secondModeCheckBox.setChecked(false);
		
		// Mode 0 checks the first box, and any other value checks the second, so exactly one box
		// starts checked.
		if(HidSettings.getOpeningMode() == 0) {
			this.firstModeCheckBox.setChecked(true);
		} else {
			this.secondModeCheckBox.setChecked(true);
		}
		
		deviceListView = (ListView) findViewById(R.id.listDevice);
		deviceList = new ArrayList<>();
		deviceAdapter = new DeviceListAdapter(this);
		// The adapter is given this same list instance, so later adds, sets and clears on
		// deviceList show up without creating a new adapter.
		deviceAdapter.items = deviceList;
		deviceListView.setAdapter(deviceAdapter);

		// The list stays hidden until the five-tap sequence on the title makes it visible.
		deviceListView.setVisibility(View.GONE);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Log.e("SettingAllowMobileAccessWhenActivity", "Bluetooth is not supported on this device.");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 only prompts the user; onActivityResult does nothing with the
				// answer, and scanning in onResume is skipped while the scanner is unavailable.
				startActivityForResult(enableBTIntent, 1);
			}

			bluetoothAdapter.getBluetoothLeScanner();
			ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN);
		}

		TextView title = this.findViewById(R.id.textView13);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				tapCount++;

				// For example, taps one to four only increment the count, and the fifth resets it
				// to 0 and shows the list.
				if (tapCount >= 5) {
					// Reset the tap count to 0 for the next sequence of taps.
					tapCount = 0;
					deviceListView.setVisibility(View.VISIBLE);

					// Check Bluetooth state and location permission, then post the matching task
					AppLogger.log("MyApplication", "permission1");
					AppLogger.log("MyApplication", "permission2");
					boolean locationGranted = app.hasLocationPermission();
					boolean bluetoothEnabled = app.isBluetoothEnabled();
					AppLogger.log("MyApplication", " BLE 0 : " + bluetoothEnabled);
					// If Bluetooth is off and an activity is registered, enable it. Otherwise,
					// scan only when Bluetooth is on, location is granted and an activity is
					// registered. On API 31+ or with location granted, any other case returns
					// without posting; below that, it requests location permission.
					Runnable task = null;
					if (!bluetoothEnabled) {
						AppLogger.log("MyApplication", " BLE 1");
						if (app.mainActivity != null || app.settingActivity != null) {
							AppLogger.log("MyApplication", " BLE 2");
							task = new EnableBluetoothTask(app);
						}
					}
					if (task == null) {
						if (Build.VERSION.SDK_INT >= 31 || locationGranted
								|| (app.mainActivity == null && app.settingActivity == null)) {
							HidSettings.getOpeningMode();
							AppLogger.log("MyApplication", "permission3");
							// Example: on API 33 with Bluetooth off and no registered activity, no
							// enable task is chosen, and the handler leaves here without posting
							// anything.
							if (!bluetoothEnabled || !locationGranted) {
								return;
							}
							AppLogger.log("MyApplication", "permission4");
							if (app.mainActivity == null && app.settingActivity == null) {
								return;
							}
							task = new StartScanTask(app);
						} else {
							task = new RequestLocationPermissionTask(app);
						}
					}
					// Reaching this point means one of the branches above assigned task; it runs
					// on the main looper after 100 ms.
					new Handler(Looper.getMainLooper()).postDelayed(task, 100L);
				}
			}
		});
		
		MyApplication.sendAcsMessage(this, "모바일 사원증 액세스 설정 화면");
	}

	public CheckBox firstModeCheckBox;
	public CheckBox secondModeCheckBox;

	/**
	 * The same callback instance is passed to startScan in onResume and to stopScan in onStop,
	 * because stopScan identifies the scan by its callback.
	 */
	public final ScanCallback scanCallback = new ScanCallback() {
	@Override
	@TargetApi(21)
	public final void onScanResult(int callbackType, ScanResult result) {
		List<ParcelUuid>  parcelUuids = result.getScanRecord().getServiceUuids();
		// Advertisements without service UUIDs are ignored, and only the first UUID in the list is
		// compared below.
		if(parcelUuids == null){
			return;
		}
		// Aliases are read only on API 30 and above; below that, matching relies on the UUID or
		// the device name.
		String aliasMsg = Build.VERSION.SDK_INT >= 30 ? result.getDevice().getAlias() : null;
		String nameMsg = result.getDevice().getName();
		String uuidMsg = parcelUuids.get(0).toString();
			
		boolean found = false;

		if((uuidMsg!= null&&uuidMsg.equals("00009800-0000-1000-8000-00177a000002"))
				|| (nameMsg!= null&& nameMsg.equals("Seos"))
				|| (aliasMsg!= null&& aliasMsg.equals("Seos"))){
					AppLogger.log("SettingAllowMobileAccessWhenActivity" ,parcelUuids.toString() +" rssi :" + result.getRssi() +" name :"+ result.getDevice().getName()
							+ " uuid :" +result.getDevice().getUuids() );

					// The hardware address is the identity key, and aliasMsg is reused to hold the
					// display text with the current RSSI.
					String deviceName = result.getDevice().getAddress();
					aliasMsg = "Hid Reader-" + result.getDevice().getAddress() + " " + result.getRssi() + "dBm";

					deviceList.indexOf(deviceName);
					int index = 0;
			found = false;
			// Replace the entry of an already listed reader, else append it
			for (String s : deviceList) {
				Log.d("Beacon Info", s);
				// Substring matching is needed because stored entries wrap the address in a prefix
				// and an RSSI suffix; a reader seen again has its entry replaced in place with the
				// new RSSI.
				if (s.contains(deviceName)) {
					deviceList.set(index, aliasMsg);
					found = true;

					break;
				}
				index++;
			}
					if(!found) {
						deviceList.add(aliasMsg);
					}

					// Scan callbacks are not assumed to run on the UI thread, so the adapter
					// refresh is posted there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							deviceAdapter.notifyDataSetChanged();
						}
					});
			
			}
		
		}

	@Override
	public final void onBatchScanResults(List<ScanResult> results) {
		super.onBatchScanResults(results);
	}
	
	@Override
	public final void onScanFailed(int errorCode) {
		super.onScanFailed(errorCode);
		}
	};

	private boolean hasScanPermission() {
		// Below API 31 there is no runtime BLUETOOTH_SCAN permission, so the check passes without
		// asking.
		return Build.VERSION.SDK_INT < 31
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onResume() {
		super.onResume();

		// Registers this screen so the title-tap handler sees a non-null settingActivity; onPause
		// clears it again.
		this.app.settingActivity = SettingAllowMobileAccessWhenActivity.this;
		// 스캔 시작 코드
		BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
		if (scanner != null && hasScanPermission()) {
			scanner.startScan(scanCallback);
		}
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_button:
		case R.id.btnClose:
			onBackPressed();
			break;
		case R.id.checkBox1: {
			this.firstModeCheckBox.setChecked(true);
			this.secondModeCheckBox.setChecked(false);
			// The first mode is stored as 0, and apply() writes asynchronously before the screen
			// closes.
			SharedPreferences sharedPref = MyApplication.appContext.getSharedPreferences("pref_hid_setting", Context.MODE_PRIVATE);	
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("key_opening_mode", 0);			
			editor.apply();
			onBackPressed();
		}
		break;
		case R.id.checkBox2: {
			this.firstModeCheckBox.setChecked(false);
			this.secondModeCheckBox.setChecked(true);
			// The second mode is stored as 1 in the same preference file and key as the first.
			SharedPreferences sharedPref = MyApplication.appContext.getSharedPreferences("pref_hid_setting", Context.MODE_PRIVATE);	
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("key_opening_mode", 1);			
			editor.apply();	
			onBackPressed();
		}
		break;
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();

		AppLogger.log("SettingAllowMobileAccessWhenActivity","onDestroy() ");

	}
	
	@Override
	  public final void onPause() {
	    super.onPause();
		  // Unregistering happens in onPause, while scanning stops only in onStop.
		  this.app.settingActivity = null;
	  }
	

	@Override
	public final void onStop() {
		super.onStop();
		BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
		if (scanner != null && hasScanPermission()) {
			scanner.stopScan(scanCallback);
		}
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Ranks beacons by descending RSSI: compareTo compares the other entry's value against this
	 * one, so -50 dBm sorts before -70 dBm.
	 */
	public final class BeaconEntry implements Comparable<Object> {
		public BeaconEntry(BeaconRecord beacon) {
			this.beacon = beacon;
		}

		@Override
		public final int compareTo(Object that) {
			return Integer.compare( ((BeaconEntry)that).beacon.rssi, this.beacon.rssi );
		}

		public BeaconRecord beacon;
	}
	@Override
	public final void onBeaconsRanged(Collection beacons) {
		String tag = "SettingAllowMobileAccessWhenActivity";

		AppLogger.log(tag,"---------------------------------------------------");
		AppLogger.log(tag, "callback beacon cnt :" + beacons.size());
		// An empty batch returns early and leaves the current list unchanged.
		if(beacons.size() <= 0)
			return;
		ArrayList<BeaconEntry> list = new ArrayList<>();
		for( BeaconRecord beacon : (Collection<BeaconRecord>) beacons ) {
			BeaconEntry entry = new BeaconEntry(beacon);
			list.add(entry);
		}

		// Sorting happens before the UI post, so rebuilt entries appear strongest first.
		Collections.sort(list);
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		// Clearing drops every entry, including those added by scanCallback, before the list is
		// rebuilt from this batch.
		deviceList.clear();

		for(BeaconEntry entry : list) {
			BeaconRecord beacon = entry.beacon;
			if (beacon == null)
				continue;
			// The average RSSI is logged when present; otherwise the instantaneous RSSI is logged
			// in its place.
			AppLogger.log(tag, "*****cnt:" + beacons.size() + " " + beacon.identifiers.get(1) + " " + beacon.identifiers.get(2) + " rssi: " + beacon.rssi + " avgRSSI: " + String.format(" %.3f", beacon.avgRssi != null ? beacon.avgRssi : beacon.rssi) + " power: " + beacon.txPower + " distance " + String.format(" %.3f", beacon.getDistance()) + "m");

				// Only beacons whose first identifier matches this UUID, ignoring case, are
				// listed, and the third identifier labels the entry.
				if (((BeaconIdentifier) beacon.identifiers.get(0)).toString().equalsIgnoreCase("B9407F30-F5F8-466E-AFF9-25556B57FE6D")) {
				deviceList.add("Hid Reader-" + beacon.identifiers.get(2) + " " + beacon.rssi + "dBm");
			}
		}
		deviceAdapter.notifyDataSetChanged();
		}
		});
	}
}
