/*
 * Reacts to system broadcasts delivered to this receiver by logging the action and checking that
 * the application context is MyApplication. For user-present and boot-completed actions it asks
 * the application to update its scanning state. Screen on and screen off actions are only logged.
 */
package com.fenletia.officealive.hid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenletia.officealive.my.MyApplication;

import logging.AppLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupReceiver extends BroadcastReceiver {
    public static final Logger logger = LoggerFactory.getLogger(WakeupReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent) {
        logger.error("onReceive");

        AppLogger.log("WakeupReceiver","onReceive : " + intent.getAction());

        Context appContext = context.getApplicationContext();
        // This check only chooses which message is logged; it does not guard the later cast used
        // for the scanning update.
        if (appContext instanceof MyApplication) {
            MyApplication app = (MyApplication) context.getApplicationContext();
            logger.debug("Starting contactless services");
        }
        else {
            logger.error("Unknown parent application");
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Screen on/off alone does not change the scanning state
        }
        else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            ((MyApplication) context.getApplicationContext()).updateScanningState();
        }
    }
}
