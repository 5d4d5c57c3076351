package com.selbevia.origo.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

/** A statistics event of one of the SDK's own types, with the entries it was made with. */
public abstract class AbstractStatisticsEvent extends StatisticsEvent {
    private final EventType eventType;
    private final Map<String, Object> entries = new LinkedHashMap<>();

    protected AbstractStatisticsEvent(EventType eventType) {
        super(eventType.name());
        this.eventType = eventType;
    }

    @SafeVarargs
    protected AbstractStatisticsEvent(EventType eventType, Map.Entry<String, Object>... entries) {
        this(eventType);
        for (Map.Entry<String, Object> entry : entries) {
            this.entries.put(entry.getKey(), entry.getValue());
        }
    }

    public EventType getEventType() {
        return eventType;
    }

    public Map<String, Object> getEntries() {
        return entries;
    }
}
