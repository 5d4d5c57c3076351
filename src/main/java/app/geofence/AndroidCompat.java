/*
 * Static helpers that pass their arguments straight to the platform calls that set a view's
 * autofill importance and register the supplicant-state receiver.
 */
package app.geofence;

import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.view.View;

import app.sensor.WifiSensor.SupplicantStateReceiver;

public final class AndroidCompat {

    public static void setImportantForAutofill(int i, View view) {
        view.setImportantForAutofill(i);
    }

    public static void registerSupplicantReceiver(ContextWrapper contextWrapper, SupplicantStateReceiver supplicantStateReceiver, IntentFilter intentFilter) {
        // Flag 2 is Context.RECEIVER_EXPORTED.
        contextWrapper.registerReceiver(supplicantStateReceiver, intentFilter, 2);
    }
}
