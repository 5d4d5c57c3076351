/*
 * Plain mutable holder of three ints and one char, with no behaviour.
 */
package com.d.cipher;

public final class LevelState {
    public int  disabled;
    public int  level;
    public int  phase;
    public char lastChar;

}
