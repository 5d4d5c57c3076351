package app.logging;

/**
 * A cipher of the card crypto layer. open/process key it (process with an IV), encrypt runs data through it,
 * decrypt runs the last data and finishes; each returns the number of bytes written.
 */
public abstract class CipherBase2 {
    public abstract void process(Apdu apdu, byte command, byte[] data, short offset, short length) throws CardException;

    public abstract byte getMode();

    public abstract void open(Apdu apdu, byte command) throws CardException;

    public abstract short encrypt(byte[] data, short offset, short length, byte[] target, short position) throws CardException;

    public abstract short decrypt(byte[] data, short offset, short length, byte[] target, short position) throws CardException;
}
