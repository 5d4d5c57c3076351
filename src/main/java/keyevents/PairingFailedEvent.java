package keyevents;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;

/** The endpoint update failed to pair with the server (a progress event of endpointUpdate). */
public final class PairingFailedEvent extends AbstractStatisticsEvent {

    public PairingFailedEvent() {
        super(StatisticsEvent.EventType.PAIRING_FAILED);
    }
}
