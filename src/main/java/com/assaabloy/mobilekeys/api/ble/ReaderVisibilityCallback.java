/*
 * Turns each visibility Event the registrar delivers into the matching ReaderVisibilityListener
 * call, passing on the event's reader.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.logging.ReceiverRegistrar;

/** Registers a ReaderVisibilityListener for the scanner's reader visibility events. */
public final class ReaderVisibilityCallback extends ReceiverRegistrar<ReaderVisibilityListener> {
    /** A reader appeared, changed or disappeared. */
    public static final class Event {
        public enum Kind { APPEARED, UPDATED, DISAPPEARED }

        public final Kind kind;
        public final Reader reader;

        public Event(Kind kind, Reader reader) {
            this.kind = kind;
            this.reader = reader;
        }
    }

    public ReaderVisibilityCallback(Context context) {
        // The registrar is given Event.class, so this cast assumes only Events reach the lambda.
        super(context, Event.class, (listener, event) -> {
            Event e = (Event) event;
            switch (e.kind) {
                case APPEARED:
                    listener.onReaderAppeared(e.reader);
                    break;
                case UPDATED:
                    listener.onReaderUpdated(e.reader);
                    break;
                // Any kind other than APPEARED or UPDATED, which leaves only DISAPPEARED, goes to
                // onReaderDisappeared.
                default:
                    listener.onReaderDisappeared(e.reader);
            }
        });
    }
}
