package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Registered by NaoServiceManager for ACTION_SHUTDOWN: shuts the running NaoContext down (engine
 * services, sensors, service binding) before the device powers off.
 */
public final class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NaoServiceManager service = NaoServiceManager.getService();
        if (service != null && service.getNaoContext() != null) {
            service.getNaoContext().shutdown();
        }
    }
}
