package app.util;

/**
 * Equality and hash folding for option holders such as app.request.RequestOptions.
 */
public final class HashUtil {

    /** Character buffer of the hash helpers; RequestOptions.hashCode reads it but not its contents. */
    public static final char[] hashChars = new char[64];

    /** Null-safe equality: two nulls are equal, a null and a non-null are not. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Folds the object's hash (0 for null) into the accumulated hash. */
    public static int combine(int accumulator, Object object) {
        return accumulator * 31 + (object == null ? 0 : object.hashCode());
    }
}
