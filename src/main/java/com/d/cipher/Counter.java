package com.d.cipher;

public final class Counter {
    public int   count;
}
