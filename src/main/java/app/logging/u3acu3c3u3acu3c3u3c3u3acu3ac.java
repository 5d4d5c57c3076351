package app.logging;

/** String helper of the SDK's hidden strings. Decodes nothing: its tables are not in the tree, so it hands back
 * an opaque token made of its own arguments (distinct call sites stay distinct keys),
 * in hex digits so that it may stand as an HTTP header name or value. */
public final class u3acu3c3u3acu3c3u3c3u3acu3ac {
    private u3acu3c3u3acu3c3u3c3u3acu3ac() {
    }

    public static String И0418И0418ИИ0418(String text, char a, char b) {
        return text + String.format("%04x%04x", (int) a, (int) b);
    }

    public static String И041804180418ИИ0418(String text, char a, char b, char c) {
        return text + String.format("%04x%04x%04x", (int) a, (int) b, (int) c);
    }
}
