package app.logging;

/** Working buffers of the card layer. */
public final class ArrayFactory {
    private ArrayFactory() {
    }

    /** A zeroed buffer of length bytes; the clearing event code is kept by the caller's convention only. */
    public static byte[] makeTransientByteArray(short length, byte clearEvent) {
        return new byte[length];
    }
}
