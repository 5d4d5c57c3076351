package app.logging;

/** Key word of the SDK's hidden strings. Its table is not in the tree: a neutral value. */
public final class DecodeKeyBase {
    private DecodeKeyBase() {
    }

    public static int value() {
        return 0;
    }
}
