package text;

/**
 * Appends a label and its value to a builder, for the toString texts put together from pieces.
 */
public final class StringAppender {
    private StringAppender() {
    }

    /** Appends {@code label}, then {@code value}, to {@code builder}. */
    public static void appendBoth(String label, StringBuilder builder, String value) {
        builder.append(label).append(value);
    }
}
