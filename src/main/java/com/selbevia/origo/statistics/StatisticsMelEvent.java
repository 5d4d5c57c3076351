package com.selbevia.origo.statistics;

/** The event types of the MEL analytics events (analytics2.MelEvent). */
public final class StatisticsMelEvent {
    public enum EventType {
        PERSONALIZATION,
        PERSONALIZATION_FAILED,
        KEY_ISSUED,
        KEY_REVOKED,
        KEY_UPDATED,
        UNLOCK,
        UNLOCK_FAILED,
        INITIALIZING,
        PAIRING_SUCCEEDED,
        PAIRING_FAILED
    }

    private StatisticsMelEvent() {
    }
}
