package app.logging;

/** A failure of the card layer (secure channel, key exchange, ciphers), carrying its reason code. */
public class CardException extends RuntimeException {
    private final short reason;

    public CardException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    public static void throwIt(short reason) {
        throw new CardException(reason);
    }
}
