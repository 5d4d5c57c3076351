package com.assaabloy.mobilekeys.api;

/** One step of a running transaction. */
public class ProgressEvent {
    private final ProgressType type;

    public ProgressEvent(ProgressType type) {
        this.type = type;
    }

    public ProgressType progressType() {
        return type;
    }
}
