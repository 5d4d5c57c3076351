/*
 * Sends each crash-log call of the beacon-configuration service to the SDK log under one tag.
 * Plain messages are written as given, keyed values as key=value and the user identifier as
 * user=identifier, so every value type ends up as text.
 */
package com.telmeno.naosdk.fota.service;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ICrashLogHelper;

/**
 * Crash-log helper of the beacon-configuration service: messages and values go to the SDK log.
 */
public class CrashLogHelper extends ICrashLogHelper {
    /**
     * One tag shared by every entry, so the crash-log lines can be told apart from the rest of the
     * log.
     */
    private static final String TAG = "[GATT]CrashLog";

    @Override
    public void log(String message) {
        Log.writeToLog(TAG, message);
    }

    @Override
    public void setInt(String key, int value) {
        Log.writeToLog(TAG, key + "=" + value);
    }

    @Override
    public void setFloat(String key, float value) {
        Log.writeToLog(TAG, key + "=" + value);
    }

    @Override
    public void setBool(String key, boolean value) {
        Log.writeToLog(TAG, key + "=" + value);
    }

    @Override
    public void setString(String key, String value) {
        Log.writeToLog(TAG, key + "=" + value);
    }

    @Override
    public void setUserIdentifier(String identifier) {
        Log.writeToLog(TAG, "user=" + identifier);
    }
}
