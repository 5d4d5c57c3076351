/*
 * Registers a Wi-Fi scan-result receiver on the given context for broadcasts that match the
 * filter.
 */
package app.sensor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;

public final class ReceiverRegistrar {
    public static void register(ContextWrapper context, WifiSensor.ScanResultReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts from the system or other apps reach this receiver.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
