/*
 * Plain mutable holder of seven int and two char fields, with no behaviour.
 */
package com.d.cipher;

public final class    Frame
{
    public int index;
    public int position;
    public int     height;
    public int     width;
    public int     stride;
    public int     offset;
    public int     limit;
    public char    fill;
    public char    mark;
}
