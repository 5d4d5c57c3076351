package app.logging;

/** String helper of the SDK's hidden strings. Decodes nothing: its tables are not in the tree, so it hands back
 * an opaque token made of its own arguments. */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decodeTwo(String text, char a, char b) {
        return text + a + b;
    }

    public static String decodeThree(String text, char a, char b, char c) {
        return text + a + b + c;
    }
}
