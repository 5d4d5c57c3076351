package app.geofence;

import android.content.Context;
import android.content.IntentFilter;

import com.telmeno.models.BackgroundScanReceiver;

public final class ReceiverRegistrar {

    public static void registerBackgroundScanReceiver(Context context, BackgroundScanReceiver backgroundScanReceiver, IntentFilter intentFilter) {
        // Flag 2 is RECEIVER_EXPORTED, so broadcasts from other apps also reach this receiver.
        context.registerReceiver(backgroundScanReceiver, intentFilter, 2);
    }
}
