/*
 * Statistics event that carries the IP key expired event type and declares no fields of its own.
 */
package app.keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

public final class IpKeyExpiredEvent extends AbstractStatisticsEvent {
    public IpKeyExpiredEvent() {
        super(StatisticsEvent.EventType.IP_KEY_EXPIRED);
    }
}
