package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvirio.ace.ACSDK;

import app.policy.AppContextInfo;

/**
 * Automatic page tracking: while gathering is on, each activity that comes to the front is sent
 * as a page log named after its class path.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final boolean gather;

    public ActivityTracker(boolean gather) {
        this.gather = gather;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (gather) {
            ACSDK.send(new AppContextInfo(activity));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
