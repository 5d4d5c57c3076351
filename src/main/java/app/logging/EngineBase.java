package app.logging;

/**
 * A signature (MAC) engine of the card crypto layer: keyed by initWithParams or, with an IV, initEncrypt;
 * doFinal writes the signature, verify compares it with a given one.
 */
public abstract class EngineBase {
    public abstract void initEncrypt(Apdu apdu, byte keyClass, byte[] iv, short ivOffset, short ivLen) throws CardException;

    public abstract void initWithParams(Apdu apdu, byte keyClass) throws CardException;

    public abstract short getOutputLength() throws CardException;

    public abstract short doFinal(byte[] input, short inOffset, short inLen, byte[] output, short outOffset) throws CardException;

    public abstract byte getMode();

    public abstract void update(byte[] data, short offset, short len) throws CardException;

    public abstract boolean verify(byte[] data, short offset, short len, byte[] expected, short expOffset, short expLen)
            throws CardException;
}
