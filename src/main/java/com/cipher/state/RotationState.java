package com.cipher.state;

/** State of the shift-and-rotate string decoders: the position, the character read there, the rotation. */
public final class RotationState {
    public int  index;
    public char current;
    public int  shift;
}
