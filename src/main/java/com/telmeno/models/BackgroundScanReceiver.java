package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.naosdk.controllers.WakeUpReceiver;

/**
 * Receives the background scan results (action event_new_scan_result) up to API 30, where the
 * scan's PendingIntent names this receiver; hands them to WakeUpReceiver, which handles them on
 * later versions.
 */
public final class BackgroundScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new WakeUpReceiver().onReceive(context, intent);
    }
}
