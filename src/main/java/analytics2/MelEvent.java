/*
 * Holds one statistics event type and a map of named parameters. The map starts empty or is filled
 * from key/value entries. Both getters also step the static sequence counter.
 */
package analytics2;

import com.selbevia.origo.statistics.StatisticsMelEvent;

import java.util.HashMap;
import java.util.Map;

public class MelEvent {

    /**
     * Shared by every instance. getEventType writes it; getParams only reads it.
     */
    public static int sequence;

    public final HashMap params;
    public final StatisticsMelEvent.EventType eventType;

    public MelEvent(StatisticsMelEvent.EventType eventType) {
        this.params = new HashMap();
        this.eventType = eventType;
    }

    /**
     * Entries are copied in array order, so a repeated key keeps the last value. A null array
     * fails at entries.length.
     */
    public MelEvent(StatisticsMelEvent.EventType eventType, Map.Entry<String, Object>... entries) {
        this.params = new HashMap();
        this.eventType = eventType;
        int len = entries.length;
        for (int i = 0; i < len; i++) {
            Map.Entry<String, Object> e = entries[i];
            HashMap pMap = this.params;
            String key = (String) e.getKey();
            pMap.put(key, e.getValue());
        }
    }

    public final StatisticsMelEvent.EventType getEventType() {
        int start = sequence + 65;
        int y0 = start % 128;
        int startParity = start % 2;
        StatisticsMelEvent.EventType type = this.eventType;
        int y1 = (y0 | 9) << 1;
        int y2 = -(~(y0 & 9) & (y0 | 9));
        // The bit steps add y0 and 9, so sequence ends as ((sequence + 65) % 128 + 9) % 128. From
        // 0 it becomes 74; the returned type does not depend on it.
        int becomesParity = (y1 & y2) + (y2 | y1);
        sequence = becomesParity % 128;
        int parity = becomesParity % 2;
        return type;
    }

    public final HashMap getParams() {
        int y0 = sequence;
        int first = (y0 ^ 41) + ((y0 & 41) << 1);
        int firstWrapped = first % 128;
        int firstParity = first % 2;
        HashMap result = this.params;
        // then equals sequence + 5. The map is returned when sequence is even, and throw null
        // raises NullPointerException when it is odd. From 0, then is 5, so params comes back.
        int then = ((y0 | 5) << 1) - (y0 ^ 5);
        int thenWrapped = then % 128;
        if (then % 2 != 0) {
            return result;
        }
        throw null;
    }
}
