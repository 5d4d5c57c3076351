package com.d.cipher;

public final class Header {
    public int   length;
}
