package app.logging;

/** A failure of the card crypto layer, carrying its reason code. */
public class CryptoException extends RuntimeException {
    private final short reason;

    public CryptoException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    public static void throwIt(short reason) {
        throw new CryptoException(reason);
    }
}
