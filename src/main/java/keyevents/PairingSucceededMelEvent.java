package keyevents;

import com.selbevia.origo.statistics.StatisticsMelEvent;

import analytics2.MelEvent;

/** The endpoint update paired with the server (a progress event of endpointUpdate). */
public final class PairingSucceededMelEvent extends MelEvent {

    public PairingSucceededMelEvent() {
        super(StatisticsMelEvent.EventType.PAIRING_SUCCEEDED);
    }
}
