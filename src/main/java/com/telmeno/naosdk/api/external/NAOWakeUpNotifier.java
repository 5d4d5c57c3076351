package com.telmeno.naosdk.api.external;

import android.app.Notification;
import android.content.Context;

import com.fenletia.officealive.R;

import notifications.NotificationFactory;

/**
 * Abstract base class to be implemented to react to the wake up notification from the API
 */
public abstract class NAOWakeUpNotifier {
    /**
     * Null until setContext is called.
     */
    public Context context;

    public NAOWakeUpNotifier() {
    }

    /**
     * @return the context of the application
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Triggered when entering the beacon area
     */
    public abstract void onEnterBeaconArea();

    /**
     * Triggered when exiting the beacon area
     */
    public void onExitBeaconArea() {
    }

    /**
     * Triggered when entering the GPS area
     */
    public void onEnterGPSArea() {
    }

    /**
     * Triggered when exiting the GPS area
     */
    public void onExitGPSArea() {
    }

    /**
     * Triggered when exiting the coverage
     */
    public void onExitCoverage() {
    }

    /**
     * Sets the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Default native notification to use for the wake up of the app.
     * Subclasses can ignore it and provide a different one
     * @return the native notification to use
     */
    public Notification wakeUpNotification() {
        // Needs setContext first, since context is read here. The same string is used as both
        // title and text.
        return NotificationFactory.createNotification(
                context,
                context.getString(R.string.pst_notification_name),
                context.getString(R.string.pst_notification_name),
                android.R.drawable.ic_dialog_info,
                NotificationFactory.getChannelId(context));
    }
}
