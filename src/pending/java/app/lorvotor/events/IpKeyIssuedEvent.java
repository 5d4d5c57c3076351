package app.lorvotor.events;

import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.c_2;

public final class IpKeyIssuedEvent extends c_2 {

    public IpKeyIssuedEvent() {
        super(StatisticsEvent.EventType.IP_KEY_ISSUED);
    }
}
