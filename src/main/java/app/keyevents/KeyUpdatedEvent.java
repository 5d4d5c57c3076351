/*
 * Key-updated analytics event with no fields; it only passes the KEY_UPDATED type to MelEvent.
 */
package app.keyevents;

import analytics2.MelEvent;
import com.selbevia.origo.statistics.StatisticsMelEvent;

public final class KeyUpdatedEvent extends MelEvent {
    public KeyUpdatedEvent() {
        super(StatisticsMelEvent.EventType.KEY_UPDATED);
    }
}
