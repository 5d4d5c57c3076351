package util;

/**
 * Joins names, paths and messages from their parts.
 */
public final class NameUtils {
    private NameUtils() {
    }

    /** {@code first} followed by {@code second}. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
