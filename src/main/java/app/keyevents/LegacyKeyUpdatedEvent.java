/*
 * Key-updated statistics event for the AbstractStatisticsEvent hierarchy; it declares no state and
 * sets only the StatisticsEvent KEY_UPDATED type.
 */
package app.keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

public final class LegacyKeyUpdatedEvent extends AbstractStatisticsEvent {
    public LegacyKeyUpdatedEvent() {
        super(StatisticsEvent.EventType.KEY_UPDATED);
    }
}
