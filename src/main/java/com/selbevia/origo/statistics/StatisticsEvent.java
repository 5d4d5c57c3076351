package com.selbevia.origo.statistics;

import java.util.Collections;
import java.util.Map;

/** A usage statistics event: its name and the counters it reports. */
public class StatisticsEvent {
    public enum EventType {
        PERSONALIZATION,
        PERSONALIZATION_FAILED,
        KEY_ISSUED,
        KEY_REVOKED,
        KEY_UPDATED,
        IP_KEY_ISSUED,
        IP_KEY_REVOKED,
        IP_KEY_EXPIRED,
        IP_INVALID_DATE_TIME_DETECTED,
        UNLOCK,
        UNLOCK_FAILED,
        INITIALIZING,
        PAIRING_SUCCEEDED,
        PAIRING_FAILED
    }

    private final String name;

    /** An event the app names itself (OrigoLorvoTor.trackEvent). */
    public StatisticsEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Number> getProperties() {
        return Collections.emptyMap();
    }
}
