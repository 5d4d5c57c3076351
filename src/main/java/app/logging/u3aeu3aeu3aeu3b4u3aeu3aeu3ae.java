package app.logging;

/** Key source of the SDK's hidden strings. Its table is not in the tree: it yields a neutral 0. */
public final class u3aeu3aeu3aeu3b4u3aeu3aeu3ae {
    private u3aeu3aeu3aeu3b4u3aeu3aeu3ae() {
    }

    public static int ЭЭ042DЭ042DЭ042D() {
        return 0;
    }
}
