/*
 * Holds the type, length byte and inclusive data bounds of one parsed segment.
 */
package app.beacon2;

public final class Segment {
    public int end;
    public int length;
    public int start;
    public byte type;
}
