/*
 * On each scan, records the reader and the current time under its address and drops every
 * remembered reader not seen within timeoutMillis. Among the readers left that isInRange accepts,
 * it picks the one with the highest RSSI and opens it with the fixed opening type. The in-range or
 * no-readers hook fires on every scan, not only when the answer changes.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens the reader in range with the strongest signal. Readers are remembered by address for
 * timeoutMillis after their last scan; which of them count as in range is decided by isInRange.
 */
public abstract class RangeBasedOpeningTrigger extends OpeningTrigger {
    private final long timeoutMillis;
    private final OpeningType openingType;
    private final Map<String, Reader> seen = new LinkedHashMap<>();
    /**
     * Kept in step with seen, keyed by address. Neither map is synchronized, so scans must arrive
     * one at a time.
     */
    private final Map<String, Long> seenAt = new LinkedHashMap<>();

    protected RangeBasedOpeningTrigger(long timeoutMillis, OpeningType openingType) {
        this.timeoutMillis = timeoutMillis;
        this.openingType = openingType;
    }

    public abstract boolean isInRange(Reader reader);

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        long now = System.currentTimeMillis();
        seen.put(reader.address(), reader);
        seenAt.put(reader.address(), now);
        Reader best = null;
        for (Iterator<Map.Entry<String, Reader>> it = seen.entrySet().iterator(); it.hasNext(); ) {
            Reader candidate = it.next().getValue();
            // Example with a timeout of 10000: a reader last seen at 0 is kept by a scan at 10000
            // and dropped by one at 10001. With a non-negative timeout, the reader just scanned is
            // never dropped.
            if (now - seenAt.get(candidate.address()) > timeoutMillis) {
                seenAt.remove(candidate.address());
                it.remove();
            } else if (isInRange(candidate) && (best == null || candidate.rssi() > best.rssi())) {
                best = candidate;
            }
        }
        if (best == null) {
            onNoReadersInRange();
            return OpeningTriggerAction.noOpening();
        }
        onReadersInRange();
        return OpeningTriggerAction.openReader(best, openingType);
    }
}
