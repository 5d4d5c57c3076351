package app.logging;

/**
 * The domain parameters of a discrete-log key: prime (peer data), subprime (own data) and base (shared data),
 * each set from a buffer; the read/write calls copy one into a buffer and return its length.
 */
public interface KeyExchangeProtocol extends Apdu {
    void processPeerData(byte[] channelBuffer, short offset, short length) throws CardException;

    void processOwnData(byte[] channelBuffer, short offset, short length) throws CardException;

    void processSharedData(byte[] channelBuffer, short offset, short length) throws CardException;

    short readKeyLength(byte[] buf, short offset);

    short writeKeyLength(byte[] buf, short offset);

    short writeOwnKeyLength(byte[] buf, short offset);
}
