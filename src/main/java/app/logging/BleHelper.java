/*
 * Static helpers that store a newly built factory object in a map under a key, append interned
 * text plus a suffix to a builder, and reduce a scaled sum modulo a value.
 */
package app.logging;

import java.util.HashMap;

public final class BleHelper {
    public static void putEntry(int code, String message, HashMap hashMap, String key) {
        hashMap.put(key, new loggers.AndroidLoggerFactory(code, message));
    }

    public static void appendInterned(String text, StringBuilder builder, String suffix) {
        builder.append(text.intern());
        builder.append(suffix);
    }

    public static int modularMultiply(int first, int second, int factor, int modulus) {
        // Example: first 3, second 4, factor 5, modulus 6 gives (7 * 5) % 6 = 5; a zero modulus
        // throws ArithmeticException.
        return ((first + second) * factor) % modulus;
    }
}
