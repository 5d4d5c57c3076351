/*
 * Plain mutable holder of a position, two chars and a count, with no logic.
 */
package com.runtime.cipher;

public final class StreamState {
    public int  position;
    public char current;
    public char previous;
    public int  count;
}
