/*
 * Turns each NFC session Event the registrar delivers into the listener call for its kind.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

import app.logging.ReceiverRegistrar;

/** Registers an HceConnectionListener for the NFC sessions' events. */
public final class HceConnectionCallback extends ReceiverRegistrar<HceConnectionListener> {
    /** An NFC session opened, told what a command got, or closed. */
    public static final class Event {
        public enum Kind { OPENED, INFO, CLOSED }

        public final Kind kind;
        public final ReaderConnectionInfoType infoType;
        public final int reasonCode;

        /**
         * infoType is read only for INFO and reasonCode only for CLOSED, so the other field may
         * hold any value.
         */
        public Event(Kind kind, ReaderConnectionInfoType infoType, int reasonCode) {
            this.kind = kind;
            this.infoType = infoType;
            this.reasonCode = reasonCode;
        }
    }

    public HceConnectionCallback(Context context) {
        // The cast relies on the registrar having been given Event.class.
        super(context, Event.class, (listener, event) -> {
            Event e = (Event) event;
            switch (e.kind) {
                case OPENED:
                    listener.onHceSessionOpened();
                    break;
                case INFO:
                    listener.onHceSessionInfo(e.infoType);
                    break;
                // Every kind other than OPENED and INFO, which leaves only CLOSED, passes on the
                // reason code.
                default:
                    listener.onHceSessionClosed(e.reasonCode);
            }
        });
    }
}
