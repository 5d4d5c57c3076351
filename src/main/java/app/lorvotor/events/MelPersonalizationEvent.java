/*
 * MelEvent fixed to the PERSONALIZATION statistics type, built with no further data.
 */
package app.lorvotor.events;

import com.selbevia.origo.statistics.StatisticsMelEvent;

import analytics2.MelEvent;

public final class MelPersonalizationEvent extends MelEvent {

    public MelPersonalizationEvent() {
        super(StatisticsMelEvent.EventType.PERSONALIZATION);
    }
}
