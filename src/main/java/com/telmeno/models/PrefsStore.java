package com.telmeno.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wake-up scan's stored state: per-UUID beacon states (1 seen, 0 lost), when each was last
 * seen, and the trigger settings (is_enter_trigged, exit_period_job, exit_area_time).
 */
public final class PrefsStore {
    public final SharedPreferences beaconStates;
    public final SharedPreferences beaconTimestamps;
    public final SharedPreferences triggerPrefs;

    public PrefsStore(Context context) {
        beaconStates = context.getSharedPreferences("beaconStates", Context.MODE_PRIVATE);
        beaconTimestamps = context.getSharedPreferences("beaconTimestamps", Context.MODE_PRIVATE);
        triggerPrefs = context.getSharedPreferences("triggerPrefs", Context.MODE_PRIVATE);
    }
}
