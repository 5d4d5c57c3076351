package com.telmeno.naosdk.gatt;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * One of the five DFU service classes DfuServiceController2 hands out, so that up to five
 * beacons are updated at once.
 */
public class DfuService extends DfuBaseService {
    /** The updates run with notifications disabled, so no activity is opened from one. */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
