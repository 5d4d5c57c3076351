/*
 * Plain mutable holder of three ints and two chars, with no behaviour.
 */
package com.d.cipher;

public final class TableEntry {
    public int position;
    public int    flag;
    public int    index;
    public char  first;
    public char  second;
}
