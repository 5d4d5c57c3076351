/*
 * An immutable decision that can only be built through the two factories. OPEN carries the reader
 * and the opening type to use; NONE carries neither.
 */
package com.assaabloy.mobilekeys.api.ble;

/** What a trigger decides on a scan: open a reader with an opening type, or nothing. */
public final class OpeningTriggerAction {
    public enum OpeningAction {
        NONE,
        OPEN
    }

    private final OpeningAction action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(OpeningAction action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction noOpening() {
        // Reader and type are null here, so callers check action() before using them.
        return new OpeningTriggerAction(OpeningAction.NONE, null, null);
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        // No check is made that reader or type is non-null.
        return new OpeningTriggerAction(OpeningAction.OPEN, reader, openingType);
    }

    public OpeningAction action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }
}
