/*
 * Registers itself on the given context for screen on and off broadcasts and calls the listener's
 * matching method. register must come before unRegister.
 */
package com.assaabloy.mobilekeys.api.ble.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Forwards screen on/off broadcasts to its listener. */
public final class ScreenOnOffReceiver extends BroadcastReceiver {
    public interface ScreenOnOffListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final ScreenOnOffListener listener;
    private final Context context;

    public ScreenOnOffReceiver(ScreenOnOffListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void register() {
        // Both actions go in one filter, so a single registration covers on and off. These
        // broadcasts reach only receivers registered at runtime, as this one is.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void unRegister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }
}
