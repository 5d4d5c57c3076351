/*
 * Relays sync results to a NAOSyncListener on the application's main thread. Each callback wraps
 * the listener call in a Runnable posted to a Handler bound to the main looper, so the listener
 * runs there whatever thread reported the result. A null listener makes the posted runnable do
 * nothing.
 */
package mqtt.broker;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;

public final class SyncListenerAdapter extends INAOSyncListener {
    public Handler mainHandler;
    public NAOSyncListener listener;

    public SyncListenerAdapter(ContextWrapper context, NAOSyncListener listener) {
        this.listener = listener;
        // The application context is used only to reach the main looper.
        Context ctx = context.getApplicationContext();
        mainHandler = new Handler(ctx.getMainLooper());
    }

    @Override
    public final void onSyncFailure(final NAOERRORCODE code, final String reason) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSynchronizationFailure(code, reason);
                }
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public final void onSyncSuccess() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSynchronizationSuccess();
                }
            }
        };
        mainHandler.post(runnable);
    }



}
