/*
 * Derives text and timing figures from a BLE reader: a name taken from the reader's optional scan
 * response bytes, the hex of the last authenticated OID, and statistics over the reader's scan
 * history timestamps. intervalStats makes the one pass over consecutive timestamps;
 * getAverageInterval and getMaxInterval read its key and value, and scanHistoryStdDev combines
 * that average with its own pass over the same history. Every method steps the two shared static
 * counters. While rotatingSeed is odd and rotatingIndex even, as their start values give and each
 * method here leaves them, only the branches that compute the documented results run.
 */
package app.scan;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.Oid;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;

/** Helpers for reader scan response data, authentication info and scan history interval statistics. */
public final class ScanHistoryReader {

    // Counters stepped on every call; their parity selects the paths taken below.
    public static int rotatingIndex;

    /**
     * Each update adds a constant mod 128, so parity is what carries between calls; an odd seed
     * keeps the parity-guarded branches below on their computing path.
     */
    public static int rotatingSeed = 1;

    /**
     * Reads the first scan response entry whose header byte has high nibble 2 (low nibble gives
     * the length) as a string, else "".
     */
    public static String parseScanResponseName(Reader reader) {
        rotatingIndex = (rotatingSeed + 3) % 128;
        rotatingSeed = (rotatingIndex + 99) % 128;
        byte[] response = reader.getOptionalScanResponseData();
        String out = "";
        if (response != null) {
            ByteBuffer buffer = ByteBuffer.wrap(response);
            rotatingIndex = (rotatingSeed + 9) % 128;
            boolean found = false;
            while (buffer.hasRemaining()) {
                rotatingIndex = (rotatingSeed + 31) % 128;
                byte header = buffer.get();
                boolean match;
                // With rotatingSeed odd, rotatingIndex is even here, so the high-nibble test below
                // is the one applied.
                if (rotatingIndex % 2 != 0) {
                    match = (byte) ((header | 0x5A) % 2) == 5;
                } else {
                    // The header is sign-extended to int first: 0x25 gives 2 and a length of 5,
                    // while a negative byte such as 0xA3 ends as 0xFA after the cast and never
                    // matches.
                    match = (byte) ((header & ~0xF) >>> 4) == 2;
                }
                if (match) {
                    byte length = (byte) (header & 0xF);
                    ByteBuffer nameRegion = buffer.slice();
                    // The name is cut short when fewer bytes remain: header 0x23 followed only by
                    // 'a', 'b' yields "ab", and a length nibble of 0 yields "".
                    int min = Math.min(nameRegion.limit(), length);
                    ((Buffer) nameRegion).limit(min);
                    ((Buffer) buffer).position(buffer.position() + min);
                    byte[] nameBytes = new byte[nameRegion.remaining()];
                    nameRegion.get(nameBytes);
                    // Decoded with the platform default charset.
                    out = new String(nameBytes);
                    rotatingSeed = (rotatingIndex + 13) % 128;
                    found = true;
                    break;
                }
                // A non-matching byte is passed over alone, so the scan advances one byte at a
                // time rather than by entry length.
                rotatingSeed = (rotatingIndex + 9) % 128;
            }
            if (!found) {
                rotatingSeed = (rotatingIndex + 101) % 128;
                if (rotatingSeed % 2 == 0) {
                    rotatingIndex = 14 / 0;
                }
            }
        } else {
            rotatingIndex = (rotatingSeed + 57) % 128;
            if (rotatingIndex % 2 != 0) {
                rotatingIndex = 20 / 0;
            }
        }

        rotatingSeed = (rotatingIndex + 95) % 128;
        if (rotatingSeed % 2 == 0) {
            throw null;
        }
        return out;
    }

    /** Hex of the most recently authenticated OID, or "" if there is none. */
    public static String lastAuthenticatedOidHex(AuthenticationInfo info) {
        rotatingIndex = (rotatingSeed + 47) % 128;
        rotatingSeed = (rotatingIndex + 111) % 128;
        if (rotatingSeed % 2 == 0) {
            info.lastAuthenticatedOid();
            throw null;
        }
        // A null info throws NullPointerException at this call; a null OID gives "".
        Oid oid = info.lastAuthenticatedOid();
        String out;
        if (oid != null) {
            rotatingSeed = (rotatingIndex + 13) % 128;
            if (rotatingSeed % 2 == 0) {
                oid.dataAsHex();
                throw null;
            }
            out = oid.dataAsHex();
        } else {
            rotatingIndex = (rotatingSeed + 9) % 128;
            out = "";
        }
        rotatingIndex = (rotatingSeed + 95) % 128;
        return out;
    }

    /** Standard deviation of the intervals between consecutive scans around the average interval. */
    public static long scanHistoryStdDev(Reader reader) {
        rotatingSeed = (rotatingIndex + 27) % 128;
        Collection<Long> history = reader.scanHistory();
        // The mean comes from a separate scanHistory read inside intervalStats, so it fits this
        // loop only when the reader returns the same timestamps both times.
        long mean = getAverageInterval(reader);
        rotatingIndex = (rotatingSeed + 77) % 128;
        long result;
        if (history.size() >= 2) {
            Iterator<Long> it = history.iterator();
            rotatingIndex = (rotatingSeed + 25) % 128;
            long variance = 0L;
            long previous = 0L;
            while (it.hasNext()) {
                rotatingIndex = (rotatingSeed + 73) % 128;
                long current = it.next();
                // A previous value of 0 means no earlier timestamp has been seen; a stored
                // timestamp of 0 is treated the same way.
                if (previous != 0L) {
                    variance += (long) Math.pow(current - previous - mean, 2.0);
                    previous = current;
                    rotatingSeed = (rotatingIndex + 91) % 128;
                } else {
                    previous = current;
                    rotatingSeed = (rotatingIndex + 9) % 128;
                }
            }
            // The divisor is the timestamp count minus one, which equals the interval count: for
            // [100, 200, 400] the mean is 150, the squared deviations sum to 5000, 5000 / 2 =
            // 2500, and the result is 50.
            result = (long) Math.sqrt((double) variance / (history.size() - 1));
            rotatingIndex = (rotatingSeed + 25) % 128;
        } else {
            rotatingIndex = (rotatingSeed + 1) % 128;
            // With the parities kept, rotatingIndex is even here, so fewer than two timestamps
            // give 0.
            result = rotatingIndex % 2 != 0 ? 1L : 0L;
        }
        rotatingSeed = (rotatingIndex + 97) % 128;
        return result;
    }

    /** Average and largest interval between consecutive scan timestamps, as (average, max). */
    public static AbstractMap.SimpleImmutableEntry intervalStats(Collection scanHistory) {
        rotatingIndex = (rotatingSeed + 97) % 128;
        // Fewer than two timestamps hold no interval, so the pair (0, 0) is returned.
        if (scanHistory.size() < 2) {
            AbstractMap.SimpleImmutableEntry empty = new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
            rotatingIndex = (rotatingSeed + 119) % 128;
            if (rotatingIndex % 2 != 0) {
                throw null;
            }
            return empty;
        }
        Iterator i = scanHistory.iterator();
        rotatingSeed = (rotatingIndex + 3) % 128;
        long last = 0L;
        long sum = 0L;
        long maxInterval = 0L;

        while (i.hasNext()) {
            rotatingIndex = (rotatingSeed + 77) % 128;
            // Elements must be non-null Long values; anything else fails at this cast or at
            // unboxing.
            long current = (Long) i.next();
            // A last of 0 means no previous timestamp; a 0 in the data also lands here next time,
            // so the value after it forms no interval.
            if (last == 0L) {
                rotatingSeed = (rotatingIndex + 93) % 128;
                last = current;
                if (rotatingSeed % 2 == 0) {
                    rotatingIndex = 15 / 0;
                }
                rotatingIndex = (rotatingSeed + 15) % 128;
                continue;
            }

            // The average uses the signed interval while the maximum uses its magnitude: for [400,
            // 100] the pair is (-300, 300).
            long interval = current - last;
            long absInterval = Math.abs(interval);
            if (absInterval > maxInterval) {
                rotatingIndex = (rotatingSeed + 61) % 128;
                if (rotatingIndex % 2 != 0) {
                    rotatingIndex = 56 / 0;
                }
                maxInterval = absInterval;
            }
            sum += interval;
            last = current;
            rotatingIndex = (rotatingSeed + 111) % 128;
        }

        // Integer division truncates toward zero: [100, 200, 400] gives (150, 200).
        AbstractMap.SimpleImmutableEntry stats =
                new AbstractMap.SimpleImmutableEntry<>(sum / (scanHistory.size() - 1), maxInterval);
        rotatingSeed = (rotatingIndex + 25) % 128;
        if (rotatingSeed % 2 == 0) {
            throw null;
        }
        return stats;
    }

    /** Maximum observed interval between consecutive scans. */
    public static long getMaxInterval(Reader reader) {
        rotatingIndex = (rotatingSeed + 107) % 128;
        // The parity is captured before intervalStats runs, because that call moves both counters.
        boolean odd = rotatingIndex % 2 != 0;
        long maxInterval = (Long) intervalStats(reader.scanHistory()).getValue();
        if (odd) {
            rotatingIndex = 1 / 0;
        }
        return maxInterval;
    }

    /** Average interval between consecutive scans. */
    public static long getAverageInterval(Reader reader) {
        rotatingSeed = (rotatingIndex + 69) % 128;
        boolean odd = rotatingSeed % 2 != 0;
        // Takes the pair's key; its value is the maximum interval.
        long average = (Long) intervalStats(reader.scanHistory()).getKey();
        if (!odd) {
            throw null;
        }
        rotatingIndex = (rotatingSeed + 99) % 128;
        if (rotatingIndex % 2 != 0) {
            rotatingIndex = 79 / 0;
        }
        return average;
    }
}
