package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.logging.ReaderEvent;
import app.logging.ReceiverRegistrar;

/** Registers a ReaderConnectionListener for the openings of readers (the controllers' ReaderEvents). */
public final class ReaderConnectionCallback extends ReceiverRegistrar<ReaderConnectionListener> {
    public ReaderConnectionCallback(Context context) {
        super(context, ReaderEvent.class, (listener, event) -> ((ReaderEvent) event).deliver(listener));
    }
}
