/*
 * Answers, through static checks against the given context, whether BLE can be used: the system
 * feature, a reachable adapter, whether that adapter is on (and can advertise when asked), and the
 * runtime permissions the chosen roles need. Nothing is cached, so each call asks the system
 * again.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether this device can open readers over BLE: the hardware, the adapter state and the runtime permissions. */
public final class BleSupportHelper {
    private BleSupportHelper() {
    }

    public static boolean hardwareSupportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean supportsBle(Context context) {
        // Both the feature and an adapter are needed. A missing BluetoothManager counts as having
        // no adapter.
        return hardwareSupportsBle(context) && adapter(context) != null;
    }

    public static boolean isBleEnabled(Context context) {
        return isBleEnabled(context, false);
    }

    /** With forAdvertising, the adapter must also be able to advertise. */
    public static boolean isBleEnabled(Context context, boolean forAdvertising) {
        BluetoothAdapter adapter = adapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // This runs only once the adapter is on. Without forAdvertising the advertiser is never
        // looked up.
        return !forAdvertising || adapter.getBluetoothLeAdvertiser() != null;
    }

    /** The runtime permissions the roles of mode need (Android 12+: scan/connect/advertise; before: location). */
    public static boolean hasBlePermission(Context context, BluetoothMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, connect is needed in every mode. So DUAL needs all three
            // permissions, CENTRAL needs connect and scan, and PERIPHERAL needs connect and
            // advertise.
            boolean granted = granted(context, Manifest.permission.BLUETOOTH_CONNECT);
            if (mode.central) {
                granted &= granted(context, Manifest.permission.BLUETOOTH_SCAN);
            }
            if (mode.peripheral) {
                granted &= granted(context, Manifest.permission.BLUETOOTH_ADVERTISE);
            }
            return granted;
        }
        // Before Android 12 only scanning needs fine location, so PERIPHERAL alone always counts
        // as granted.
        return !mode.central || granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
