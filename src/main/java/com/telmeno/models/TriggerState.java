package com.telmeno.models;

import java.util.Map;

/**
 * Decides enter and exit of the beacon area from the states kept in a PrefsStore: a beacon not
 * seen for exit_area_time seconds is lost; exit is due once every beacon is lost after an enter.
 */
public final class TriggerState {
    public final Object store;
    public final String tag = TriggerState.class.getSimpleName();

    public TriggerState(Object store) {
        this.store = store;
    }

    /** Marks lost the beacons unseen for longer than exit_area_time; true when one changed. */
    public boolean updateBeaconStates() {
        PrefsStore prefs = (PrefsStore) store;
        long limit = System.currentTimeMillis() - prefs.triggerPrefs.getInt("exit_area_time", 180) * 1000L;
        boolean changed = false;
        for (Map.Entry<String, ?> entry : prefs.beaconStates.getAll().entrySet()) {
            if (Integer.valueOf(1).equals(entry.getValue()) && prefs.beaconTimestamps.getLong(entry.getKey(), 0L) < limit) {
                prefs.beaconStates.edit().putInt(entry.getKey(), 0).apply();
                changed = true;
            }
        }
        return changed;
    }

    public boolean shouldTriggerExit() {
        PrefsStore prefs = (PrefsStore) store;
        if (!prefs.triggerPrefs.getBoolean("is_enter_trigged", false) || prefs.triggerPrefs.getBoolean("is_exit_trigged", false)) {
            return false;
        }
        return !prefs.beaconStates.getAll().containsValue(1);
    }

    /** Forgets every beacon and both triggers (wake-up stopped). */
    public void reset() {
        PrefsStore prefs = (PrefsStore) store;
        prefs.beaconStates.edit().clear().apply();
        prefs.beaconTimestamps.edit().clear().apply();
        setEnterTriggered(false);
        setExitTriggered(false);
    }

    /** Seconds between two lost-beacon checks. */
    public int getExitPeriodJob() {
        return ((PrefsStore) store).triggerPrefs.getInt("exit_period_job", 90);
    }

    public void setEnterTriggered(boolean triggered) {
        ((PrefsStore) store).triggerPrefs.edit().putBoolean("is_enter_trigged", triggered).apply();
    }

    public void setExitTriggered(boolean triggered) {
        ((PrefsStore) store).triggerPrefs.edit().putBoolean("is_exit_trigged", triggered).apply();
    }
}
