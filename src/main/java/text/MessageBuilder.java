package text;

/**
 * Builds the messages, URLs and paths that the code puts together from pieces.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** A builder that starts with {@code first}. */
    public static StringBuilder build(String first) {
        return new StringBuilder(first);
    }

    /** Appends {@code last} to what {@code builder} holds and gives the whole text. */
    public static String build(String last, StringBuilder builder) {
        return builder.append(last).toString();
    }
}
