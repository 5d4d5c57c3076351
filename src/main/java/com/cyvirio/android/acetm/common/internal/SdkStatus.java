/*
 * Holds the SDK's on/off flags and static helpers that act on the settings object from
 * SdkInstance. isEnabled returns false once force-stopped. Otherwise it re-reads the wildcard
 * setting and stores the answer in isSdkEnabled. isSdkDisabled reports disabled only when the
 * policy is complete and isEnabled returns false. forceStop, isEnabled and CpHeaderConfig.toJson
 * all use the settings object's monitor.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

import com.cyvirio.ace.common.config.SdkInstance;

import java.util.Locale;

public abstract class SdkStatus {

    public Boolean isCompletePolicy;
    public Boolean isEnabledFlag;
    public Boolean isForceStopped;
    public Boolean isSdkEnabled;

    public SdkStatus() {
        isCompletePolicy = false;
        isEnabledFlag = false;
        isForceStopped = false;
        isSdkEnabled = false;
    }

    /**
     * Returns false when no settings object exists.
     */
    public static Boolean checkEnabled() {
        Boolean isEnabledFlag = false;
        final SdkStatus settings = SdkInstance.getSettings();
        if (settings != null) {
            isEnabledFlag = settings.isEnabled();
        }
        return isEnabledFlag;
    }

    public static synchronized void forceStop() {
        final SdkStatus settings = SdkInstance.getSettings();
        if (settings != null) {
            synchronized (settings) {
                settings.isForceStopped = Boolean.TRUE;
            }
        }
    }

    /**
     * Passes true for both arguments of applyPolicy. It does nothing when no settings exist.
     */
    public static synchronized void disableSdk() {
        final PolicyHandler settings = SdkInstance.getSettings();
        if (settings != null) {
            settings.applyPolicy(true, true);
        }
    }

    public final synchronized Boolean isEnabled() {
        // Force-stop wins over policy. The early return skips the wildcard lookup, so isSdkEnabled
        // keeps its last value.
        if (this.isForceStopped) {
            SdkCore.logInfo("fhe", "SDK was force stopped.");
            return Boolean.FALSE;
        }
        this.isSdkEnabled = WildcardSetting.WildcardSettingHolder.INSTANCE.isWildcard();

        SdkCore.logDebug("fhe", String.format(Locale.getDefault(), "isEnabled: %s, _isSDKEnabled: %s", isSdkEnabled, isSdkEnabled));
        if (!this.isSdkEnabled) {
            SdkCore.logInfo("fhe", "not found SDK policy information.");
        }

        return isSdkEnabled;
    }

    public final Boolean isSdkDisabled() {
        // Example: complete true and enabled false give true. Complete false gives false whatever
        // isEnabled returns, but isEnabled still runs and logs.
        final boolean pollicyComplete = isCompletePolicy;
        final boolean isSDKEnabled = isEnabled();

        String msg = "ACEControlTower.getIsCompletePolicy(): " + pollicyComplete + ", ACEControlTower.getIsSDKEnabled(): " + isSDKEnabled;
        SdkCore.log(Log.DEBUG, "fhe", msg);
        if (pollicyComplete && !isSDKEnabled) {
            SdkCore.log(Log.INFO, "fhe", "SDK is disabled.");
            return true;
        }

        return false;
    }
}
