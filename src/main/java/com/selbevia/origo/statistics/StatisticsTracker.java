package com.selbevia.origo.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Collects the SDK's usage statistics events, with the start time of the ones being timed. */
public final class StatisticsTracker {
    private final Map<String, Long> started = new HashMap<>();
    private final List<StatisticsEvent> events = new ArrayList<>();

    public synchronized boolean isStarted() {
        return !started.isEmpty();
    }

    /** Starts timing the event (e.g. a personalisation, ended by the event that records it). */
    public synchronized void startEvent(StatisticsEvent event) {
        started.put(event.getName(), System.currentTimeMillis());
    }

    public synchronized void record(StatisticsEvent event) {
        started.remove(event.getName());
        events.add(event);
    }

    public synchronized List<StatisticsEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
