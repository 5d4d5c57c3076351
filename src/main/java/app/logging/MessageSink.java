package app.logging;

/** An elliptic-curve private key: its secret value read into a buffer (returns the length) and set from one. */
public interface MessageSink extends CipherState {
    short getMacSize(byte[] output, short off) throws CardException;

    void update(byte[] message, short off, short len) throws CardException;
}
