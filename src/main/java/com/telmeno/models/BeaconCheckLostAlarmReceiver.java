package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.naosdk.controllers.WakeUpReceiver;

/**
 * Receives the lost-beacon alarm (action beacon_check_lost) of BeaconCheckLostScheduler and hands
 * it to WakeUpReceiver, which runs the check.
 */
public final class BeaconCheckLostAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new WakeUpReceiver().onReceive(context, intent);
    }
}
