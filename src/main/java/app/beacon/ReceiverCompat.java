/*
 * Static helpers that register a broadcast receiver through the registerReceiver overload taking a
 * flags argument, always passing 2; BeaconCheckLostScheduler uses the beacon variant on SDK 33 and
 * above.
 */
package app.beacon;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;

import app.sensor.WifiSensor.NetworkStateReceiver;

import com.telmeno.models.BeaconCheckLostAlarmReceiver;

public final class ReceiverCompat {

    public static void registerWrappedReceiver(ContextWrapper contextWrapper, NetworkStateReceiver networkStateReceiver, IntentFilter intentFilter) {
        contextWrapper.registerReceiver(networkStateReceiver, intentFilter, 2);
    }

    public static void registerBeaconReceiver(Context context, BeaconCheckLostAlarmReceiver beaconCheckLostAlarmReceiver, IntentFilter intentFilter) {
        context.registerReceiver(beaconCheckLostAlarmReceiver, intentFilter, 2);
    }
}
