/*
 * Statistics event fixed to the IP_KEY_ISSUED type, with no extra data passed.
 */
package app.lorvotor.events;

import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;

public final class IpKeyIssuedEvent extends AbstractStatisticsEvent {

    public IpKeyIssuedEvent() {
        super(StatisticsEvent.EventType.IP_KEY_ISSUED);
    }
}
