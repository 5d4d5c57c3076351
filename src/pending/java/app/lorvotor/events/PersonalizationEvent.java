package app.lorvotor.events;

import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.c_2;

public final class PersonalizationEvent extends c_2 {

    public PersonalizationEvent() {
        super(StatisticsEvent.EventType.PERSONALIZATION);
    }
}
