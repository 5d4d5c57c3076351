/*
 * Exposes the process-wide AceConfig held in a static field through null-safe getters. Until
 * instance is assigned, callers get null, or an empty SDK key. The tracker getter returns the
 * AceTracker singleton only while instance is set.
 */
package com.cyvirio.ace.common.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.ExecutorProvider;
import com.cyvirio.android.acetm.common.internal.PolicyHandler;
import com.cyvirio.android.acetm.common.internal.AceConfig;

import app.policy.AceTracker;

public final class SdkInstance {

    public static int version;
    public static AceConfig instance;

    @Nullable
    public static PolicyHandler getSettings() {
        if (instance == null) {
            return null;
        }
        return instance.deviceInfo;
    }

    @NonNull
    public static String getSdkKey() {
        // An empty key rather than null keeps the @NonNull contract before setup.
        if (instance == null) {
            return "";
        }
        return instance.sdkKey;
    }

    @Nullable
    public static AceTracker getTracker() {
        if (instance != null) {
            return AceTracker.InstanceHolder.INSTANCE;
        }
        return null;
    }

    @Nullable
    public static ExecutorProvider getExecutor() {
        if (instance == null) {
            return null;
        }
        return instance.executor;
    }
}
