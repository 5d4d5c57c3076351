/*
 * Starts a service with the call suited to the platform level: startService below API 26,
 * startForegroundService from 26 on.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.support.PermissionUtils;


public class ServiceHelper {
    public static void startServiceWithSdkVersion(Context context, Intent i, boolean isForegroundService){
        final int minApi = 26;
        int currentApi = Build.VERSION.SDK_INT;
        if(currentApi < minApi) {
            context.startService(i);
        } else {
            // On API 28 a foreground request starts only if the FOREGROUND_SERVICE permission is
            // held; otherwise nothing starts and nothing is reported. Non-foreground requests, and
            // every other level from 26, call startForegroundService.
            boolean isDeviceAffectedIssue68113 = currentApi == 28;
            if (!isForegroundService || !isDeviceAffectedIssue68113
                    || PermissionUtils.hasPermission(context, "android.permission.FOREGROUND_SERVICE")){
                context.startForegroundService(i);
            }
        }
    }

    /**
     * Treats the request as non-foreground, so the API 28 permission check never applies.
     */
    public static void startServiceWithSdkVersion(Context context, Intent i){
        startServiceWithSdkVersion(context, i, false);
    }
}
