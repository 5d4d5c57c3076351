package app.geofence;

import android.content.Context;
import android.content.IntentFilter;

import com.telmeno.models.BackgroundScanReceiver;

public final class ReceiverRegistrar {

    public static void registerBackgroundScanReceiver(Context context, BackgroundScanReceiver backgroundScanReceiver, IntentFilter intentFilter) {
        // Registered as RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach this receiver.
        context.registerReceiver(backgroundScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
