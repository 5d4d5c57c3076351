/*
 * Statistics event fixed to the PERSONALIZATION type, built without any property entries.
 */
package app.lorvotor.events;

import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;

public final class PersonalizationEvent extends AbstractStatisticsEvent {

    public PersonalizationEvent() {
        super(StatisticsEvent.EventType.PERSONALIZATION);
    }
}
