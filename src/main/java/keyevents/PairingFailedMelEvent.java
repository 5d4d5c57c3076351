package keyevents;

import com.selbevia.origo.statistics.StatisticsMelEvent;

import analytics2.MelEvent;

/** The endpoint update failed to pair with the server (a progress event of endpointUpdate). */
public final class PairingFailedMelEvent extends MelEvent {

    public PairingFailedMelEvent() {
        super(StatisticsMelEvent.EventType.PAIRING_FAILED);
    }
}
