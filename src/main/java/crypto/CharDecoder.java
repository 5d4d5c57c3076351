package crypto;

/** Turns the endpoint paths' decoded characters into text; its key table is not in the tree, so it decodes nothing. */
public final class CharDecoder {
    private CharDecoder() {
    }

    public static String decode(char[] chars) {
        return new String(chars);
    }
}
