/*
 * Plain mutable holder of three int fields, with no behaviour.
 */
package com.d.cipher;

public final class RoundState {
    public int index;
    public int position;
    public int  round;
}
