package app.logging;

/** A pseudo-random generator of the card layer: seeded by updateBlock, read by generateOutput. */
public abstract class PrfBase {
    public abstract void updateBlock(byte[] data, short offset, short len);

    public abstract void generateOutput(byte[] output, short offset, short len) throws CardException;
}
