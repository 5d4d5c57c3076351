package app.logging;

/** A block-cipher key whose bytes are set from a buffer and read back into one. */
public interface SmartCardOperations {
    /** Sets the key from data at offset, as many bytes as the key size needs. */
    void writeKey(byte[] data, short offset) throws CardException;

    /** Copies the key to the buffer at offset and returns its length in bytes. */
    byte readByte(byte[] buffer, short offset);
}
