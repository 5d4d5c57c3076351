package com.d.cipher;

public final class Counter {
    public int index;
    public int   count;
}
