/*
 * Reports whether the shared CpHeaderConfig allows every value by reading its allow field, and
 * renders that config as JSON text.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import org.json.JSONException;

public final class WildcardSetting {
    public final static class WildcardSettingHolder {
        public final static WildcardSetting INSTANCE = new WildcardSetting();
    }

    public final synchronized Boolean isWildcard() {
        CpHeaderConfig cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
        final String allow;
        // Locks this instance and then cpHeaderConfig, in that order. The result is true only for
        // exactly "*", so null, empty, " *" or "a,*" give false.
        synchronized (cpHeaderConfig) {
            allow = cpHeaderConfig.allow;
        }
        return !TextUtils.isEmpty(allow) && allow.equals("*");
    }

    @Override
    public final String toString() {
        CpHeaderConfig cpHeaderConfig = CpHeaderConfig.InstanceHolder.INSTANCE;
        try {
            // Compact JSON with no indentation. On JSONException the stack trace is printed and
            // Object's default text is returned.
            return cpHeaderConfig.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
