/*
 * Feeds raw advertisement bytes to AdPayloadParser and checks the segments it finds. Each segment
 * records its type byte and the start and inclusive end index of its data. Parsing stops at a zero
 * length byte, and a length that runs past the array is clamped to the last index.
 */
package app.beacon2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.Test;

@RunWith(RobolectricTestRunner.class)
public class AdPayloadParserTest {
    /**
     * The segments list is not typed as Segment, hence the cast.
     */
    private static Segment segment(AdPayloadParser parser, int index) {
        return (Segment) parser.segments.get(index);
    }

    @Test
    public void splitsAnAdvertisementIntoItsSegments() {
        // flags (type 0x01) then a 16-bit service UUID list (type 0x03)
        byte[] ad = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE};
        AdPayloadParser parser = new AdPayloadParser(ad);
        assertEquals(2, parser.segments.size());
        assertEquals(0x01, segment(parser, 0).type);
        // First segment: length 2 at index 0 covers type 0x01 at 1 and one data byte at 2, so
        // start and end are both 2.
        assertEquals(2, segment(parser, 0).start);
        assertEquals(2, segment(parser, 0).end);
        assertEquals(0x03, segment(parser, 1).type);
        // Second segment: length 3 at index 3, type at 4, data at 5 and 6, so end is the inclusive
        // index 6.
        assertEquals(5, segment(parser, 1).start);
        assertEquals(6, segment(parser, 1).end);
    }

    @Test
    public void stopsAtAZeroLengthAndClampsAnOverlongSegment() {
        byte[] padded = {0x02, 0x01, 0x06, 0x00, 0x05, 0x09, 0x41};
        // The 0x00 at index 3 ends parsing, so the bytes after it are never read as a segment.
        assertEquals(1, new AdPayloadParser(padded).segments.size());

        AdPayloadParser overlong = new AdPayloadParser(new byte[] {0x10, (byte) 0xFF, 0x01, 0x02});
        assertEquals(1, overlong.segments.size());
        // Length 0x10 claims 16 bytes but the array ends at index 3, so end is clamped there.
        assertEquals(3, segment(overlong, 0).end);
    }

    @Test
    public void parsesTheScanResponsePartAfterThirtyOneBytes() {
        byte[] ad = new byte[40];
        ad[0] = 0x1E; // one segment filling the first 31 bytes
        ad[1] = (byte) 0xFF;
        // The first segment ends at index 30, so a new length byte at 31 starts a segment of type
        // 0x0A with one data byte; the zeros from index 34 on stop parsing.
        ad[31] = 0x02;
        ad[32] = 0x0A;
        ad[33] = 0x04;
        ArrayList<?> segments = new AdPayloadParser(ad).segments;
        assertEquals(2, segments.size());
        assertEquals(0x0A, ((Segment) segments.get(1)).type);
    }
}
