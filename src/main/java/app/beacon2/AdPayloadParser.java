/*
 * Splits a raw advertisement byte array into length-prefixed Segment records. The constructor runs
 * parseSegments twice into one list, bytes 0 to 31 and then 31 to the end, and stores that list as
 * segments.
 */
package app.beacon2;

import java.util.ArrayList;

public final class AdPayloadParser {
    public byte[] payload;
    public ArrayList segments;

    // Each segment is a length byte, a type byte and its data; parsing stops at the first invalid segment.
    public final void parseSegments(ArrayList<Segment> segmentList, int offset, int end) {
        Segment segment;
        do {
            byte[] bytes = payload;
            if ((bytes.length - offset) >= 2) {
                byte length = bytes[offset];
                // Length is a signed byte, so zero or any value read as negative ends parsing.
                if (length > 0) {
                    byte type = bytes[offset + 1];
                    final int dataStart = offset + 2;
                    if (dataStart < bytes.length) {
                        segment = new Segment();
                        // end is the inclusive last index; a length running past the payload is
                        // clamped to the final byte.
                        if ((segment.end = (offset + length)) >= bytes.length) {
                            segment.end = bytes.length - 1;
                        }
                        segment.type = type;
                        segment.length = length;
                        segment.start = dataStart;
                    } else {
                        segment = null;
                    }
                } else {
                    segment = null;
                }
            } else {
                segment = null;
            }
            if (segment != null) {
                // With length 3 at offset 0, the next offset is 4.
                offset = (offset + segment.length) + 1;
                segmentList.add(segment);
            }
        } while (segment != null && offset < end);
    }

    public AdPayloadParser(byte[] bytes) {
        payload = bytes;
        ArrayList arrayList = new ArrayList();
        // The first 31 bytes are parsed apart from the rest.
        parseSegments(arrayList, 0, payload.length < 31 ? payload.length : 31);
        // This pass starts at 31, whatever offset the first pass stopped at.
        if (payload.length > 31) {
            parseSegments(arrayList, 31, payload.length);
        }
        segments = arrayList;
    }
}
