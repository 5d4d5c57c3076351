package com.selbevia.origo.api;

/**
 * Shared step counters that the callers advance (smallest form: only the two counters the
 * analytics SDK's EventParamFormatter steps).
 */
public final class d_2 {
    public static int c;
    public static int b_7;

    private d_2() {
    }
}
