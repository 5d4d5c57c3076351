package keyevents;

import com.selbevia.origo.statistics.StatisticsMelEvent;

import analytics2.MelEvent;

/** The endpoint update started initializing (a progress event of endpointUpdate). */
public final class InitializingMelEvent extends MelEvent {

    public InitializingMelEvent() {
        super(StatisticsMelEvent.EventType.INITIALIZING);
    }
}
