package app.logging;

/** A key agreement of the card crypto layer: initialized with a private key, it turns the peer's public value into the shared secret. */
public abstract class CipherBase {
    public abstract void initialize(CipherState key) throws CardException;

    /** Writes the secret derived from the peer's public value at outOff and returns its length. */
    public abstract short process(byte[] buffer, short off, short len, byte[] output, short outOff) throws CardException;

    public abstract byte getMode();
}
