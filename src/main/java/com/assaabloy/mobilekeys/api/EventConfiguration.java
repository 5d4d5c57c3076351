/*
 * Holds the optional custom event value given to the builder and exposes it through
 * EventParameters. Built without a setter, customEventValue() returns null.
 */
package com.assaabloy.mobilekeys.api;

/** The event settings an application passes to the SDK: an optional custom event value. */
public final class EventConfiguration implements EventParameters {
    private final Short customEventValue;

    private EventConfiguration(Short customEventValue) {
        this.customEventValue = customEventValue;
    }

    @Override
    public Short customEventValue() {
        return customEventValue;
    }

    public static final class Builder {
        private Short customEventValue;

        /**
         * A later call overwrites the earlier value; passing null clears it.
         */
        public Builder setCustomEventValue(Short customEventValue) {
            this.customEventValue = customEventValue;
            return this;
        }

        public EventConfiguration build() {
            return new EventConfiguration(customEventValue);
        }
    }
}
