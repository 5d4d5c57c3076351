package output;

/**
 * Collects decoded text.
 */
public final class TextOutput {
    public final StringBuilder text = new StringBuilder();
}
