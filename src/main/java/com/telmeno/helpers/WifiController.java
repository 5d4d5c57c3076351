/*
 * Switches Wi-Fi on or off through WifiManager and polls until the state changes. It also supplies
 * ConnectivityHelperImpl, which gives the SDK those switches plus Bluetooth, Wi-Fi and network
 * checks. Both switches lock on the class, so concurrent calls run one at a time. Each one can
 * block the caller for about 10 seconds, which is 40 polls of 250 ms.
 */
package com.telmeno.helpers;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.telmeno.naosdk.api.IConnectivityHelper;

public final class WifiController {
	
	/**
	 * Returns true once isWifiEnabled reads true. The state is read again after the loop, so a
	 * change on the last poll still counts; e.g. if Wi-Fi turns on by the third poll, the call
	 * returns after about 500 ms. An interrupt is printed and polling carries on. The return value
	 * of setWifiEnabled is not checked.
	 */
	public static boolean enableWifi(Context context) {
		synchronized (WifiController.class) {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiMan == null) {
				Log.alwaysError("a", "Cannot get WiFi manager");
				return false;
			}

			wifiMan.setWifiEnabled(true);
			for (int i = 0; i < 40; i++) {
				if (wifiMan.isWifiEnabled()) {
					break;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			boolean success = wifiMan.isWifiEnabled();
			if (success == true) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Mirrors enableWifi with the test inverted: it returns true only when Wi-Fi reads disabled
	 * after polling.
	 */
	public static boolean disableWifi(Context context) {
		synchronized (WifiController.class) {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiMan == null) {
				Log.alwaysError("a", "Cannot get WiFi manager");
				return false;
			}

			wifiMan.setWifiEnabled(false);
			for (int i = 0; i < 40; i++) {
				if (!wifiMan.isWifiEnabled()) {
					break;
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			boolean success = wifiMan.isWifiEnabled();
			if (success == false) {
				return true;
			} else {
				return false;
			}
		}
	}

    public static final class ConnectivityHelperImpl extends IConnectivityHelper {
        public Context context;

        public ConnectivityHelperImpl(Context ctx) {
            // Keeps the application context rather than the caller's context, so the helper does
            // not hold on to a shorter-lived component.
            this.context = ctx.getApplicationContext();
        }

        @Override
        public final boolean turnBleON() {
            // BLE switching is not implemented here; both BLE toggles always report false.
            return false;
        }

        @Override
        public final boolean turnBleOff() {
            return false;
        }

        @Override
        public final boolean turnWiFiON() {
            return WifiController.enableWifi(this.context);
        }

        @Override
        public final boolean turnWifiOFF() {
            return WifiController.disableWifi(this.context);
        }

        @Override
        public final boolean isBleON() {
            BluetoothManager bm = (BluetoothManager) this.context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            // Reports ON only when the adapter state equals 12; every other state reads as off.
            return bm.getAdapter().getState() == 12;
        }

        @Override
        public final boolean isWifiON() {
            final WifiManager wifiMan = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

            return wifiMan.isWifiEnabled();
        }

        @Override
        public final boolean isOnline() {

            ConnectivityManager cm =
                    (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
    }
}
