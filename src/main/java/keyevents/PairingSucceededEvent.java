package keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

/** The endpoint update paired with the server (a progress event of endpointUpdate). */
public final class PairingSucceededEvent extends AbstractStatisticsEvent {

    public PairingSucceededEvent() {
        super(StatisticsEvent.EventType.PAIRING_SUCCEEDED);
    }
}
