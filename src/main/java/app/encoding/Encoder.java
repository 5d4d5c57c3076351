package app.encoding;

/**
 * Canonical text of an attribute value, so that two values compare by content.
 */
public final class Encoder {
    private Encoder() {
    }

    public static String encode(Object value) {
        return String.valueOf(value).trim().toLowerCase(java.util.Locale.ROOT);
    }
}
