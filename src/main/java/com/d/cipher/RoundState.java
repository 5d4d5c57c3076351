package com.d.cipher;

public final class RoundState {
    public int  round;
}
