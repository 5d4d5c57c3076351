package com.assaabloy.mobilekeys.api.ble;

/**
 * An opening trigger whose subclass decides on each scan whether a reader is opened (no range rule
 * of its own): the app opens on the user's gesture.
 */
public abstract class ManualOpeningTrigger extends OpeningTrigger {
}
