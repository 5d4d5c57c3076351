package app.logging;

/** The (a + b) * c % m expression of the guard checks around the code tables and streams. */
public final class ModMath {
    private ModMath() {
    }

    public static int evaluate(int a, int b, int c, int m) {
        return (a + b) * c % m;
    }
}
