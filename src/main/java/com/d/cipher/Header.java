/*
 * Plain mutable holder of three int fields, with no behaviour.
 */
package com.d.cipher;

public final class Header {
    public int index;
    public int position;
    public int   length;
}
