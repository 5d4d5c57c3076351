package com.d.cipher;

public final class Pair2 {
    public int index;
    public int  first;
    public int  second;
}
