/*
 * Statistics event that carries the IP key revoked event type and declares no fields of its own.
 */
package app.keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

public final class IpKeyRevokedEvent extends AbstractStatisticsEvent {

    public IpKeyRevokedEvent() {
        super(StatisticsEvent.EventType.IP_KEY_REVOKED);
    }
}
