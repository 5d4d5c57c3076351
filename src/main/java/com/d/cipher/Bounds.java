package com.d.cipher;

public final class Bounds {
    public int end;
    public int start;
}
