package com.d.cipher;

public final class Bounds {
    public int index;
    public int end;
    public int start;
}
