package keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

/** The endpoint update started initializing (a progress event of endpointUpdate). */
public final class InitializingEvent extends AbstractStatisticsEvent {

    public InitializingEvent() {
        super(StatisticsEvent.EventType.INITIALIZING);
    }
}
