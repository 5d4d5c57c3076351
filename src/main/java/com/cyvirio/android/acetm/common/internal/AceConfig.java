/*
 * Holds the SDK's settings. The constructor puts default helper objects into the inherited fields,
 * and initialize copies settings from an AceConfiguration and then starts the AceTracker
 * singleton.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.common.config.SdkConfig;

import app.config.AceConfiguration;
import app.init.InitCallback;
import app.policy.AceTracker;

public final class AceConfig extends SdkConfig {
    public boolean enabled2;

    public AceConfig(){
        deviceInfo = new PolicyHandler();
        executor = new ExecutorProvider();
        options = new EventParamFormatter();
    }

    public final synchronized void initialize(AceConfiguration configuration, InitCallback sdkInit) {
        this.application = configuration.application;
        // The copies pair differently named fields: enabled2 takes enablePrivacyPolicy, enabled
        // takes debug, and initialized takes gather.
        this.enabled2 = configuration.enablePrivacyPolicy;
        this.enabled = configuration.debug;
        this.initialized = configuration.gather;
        this.sdkKey = configuration.key;

        AceTracker.InstanceHolder.INSTANCE.init(application, sdkInit);
    }
}
