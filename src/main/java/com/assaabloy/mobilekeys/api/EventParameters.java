package com.assaabloy.mobilekeys.api;

/**
 * Parameters attached to an event: an optional custom event value.
 */
public interface EventParameters {
    Short customEventValue();
}
