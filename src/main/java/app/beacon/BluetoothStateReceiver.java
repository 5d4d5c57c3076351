/*
 * Listens for Bluetooth adapter state-change broadcasts and drives the wake-up background scan
 * from them. When the adapter starts turning off, it stops the scan. When the adapter reaches the
 * on state, it prunes cleared listener references and starts the scan again. Both branches act
 * only when wake-up is enabled and the device runs API 26 (Android 8.0) or later. A new
 * WakeUpScanManager is built for each broadcast, so listeners that persist between broadcasts live
 * in its static weakReceivers list.
 */
package app.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.geofence.WakeUpScanManager;

import com.telmeno.helpers.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        // Integer.MIN_VALUE is the fallback when the intent carries no state extra; it matches no
        // case below, so such a broadcast is only logged.
        int curState = paramIntent.getIntExtra("android.bluetooth.adapter.extra.STATE", -2147483648);
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")){
            WakeUpScanManager scanManager = new WakeUpScanManager(paramContext);
            StringBuilder sb = new StringBuilder("Action: ");
            sb.append(action);
            sb.append(", State: ");
            sb.append(curState);
            sb.append(" >> listeners ? ");
            sb.append(scanManager.isWakeUpEnabled());
            Log.restricted(BluetoothStateReceiver.class.getSimpleName(), sb.toString());
            switch (curState) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // The scan is stopped on TURNING_OFF, before the adapter reaches STATE_OFF;
                    // the OFF and TURNING_ON states pass through the switch untouched.
                    if (!scanManager.isWakeUpEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        break;
                    }
                    scanManager.stopBackgroundScan(true);
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (scanManager.isWakeUpEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        StringBuilder sb2 = new StringBuilder("startWakeUpBackgroundScan >> new listener: ");
                        sb2.append((Object) null);
                        Log.restricted(scanManager.logTag, sb2.toString());
                        // Drop listeners whose referent has been collected.
                        Iterator iterator = WakeUpScanManager.weakReceivers.iterator();
                        while (iterator.hasNext()) {
                            WeakReference weakReference = (WeakReference) iterator.next();
                            // The whole condition is true exactly when get() returns non-null, so
                            // live references are kept and only cleared ones are removed.
                            if (weakReference.get() != null && weakReference.get() == null || weakReference.get() != null) {
                                continue;
                            }
                            WakeUpScanManager.weakReceivers.remove(weakReference);
                        }
                        scanManager.startBackgroundScan();
                        break;
                    }
                    break;
            }
        }
    }
}
