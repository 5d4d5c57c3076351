package app.logging;

/**
 * The domain parameters of an elliptic-curve key: field (V), coefficients (X, Y), base point (Z), order (W),
 * cofactor (peer value) and, for a binary field, its reduction exponents. read* copy a value into a buffer
 * and return its length, write* set it from a buffer.
 */
public interface TlsKeyExchange extends Apdu {
    short getPeerValue() throws CardException;

    short readXCoord(byte[] data, short pos) throws CardException;

    short readYCoord(byte[] data, short pos) throws CardException;

    short readZCoord(byte[] data, short pos) throws CardException;

    short readWCoord(byte[] data, short pos) throws CardException;

    short readVCoord(byte[] data, short pos) throws CardException;

    void writeXCoord(byte[] data, short pos, short length) throws CardException;

    void writeYCoord(byte[] data, short pos, short length) throws CardException;

    void writeZCoord(byte[] data, short pos, short length) throws CardException;

    void writeWCoord(byte[] data, short pos, short length) throws CardException;

    void writeVCoord(byte[] data, short pos, short length) throws CardException;

    void setPeerValue(short peerValue);

    void setCurveSize(short curveSize) throws CardException;

    void setCurveParams(short paramA, short paramB, short paramC) throws CardException;
}
