package app.logging;

/** A message digest of the card crypto layer, selected by its algorithm code. */
public abstract class DigestBase {
    public abstract void resetState();

    public abstract void updateBytes(byte[] input, short offset, short length);

    public abstract byte getAlgorithm();

    public abstract byte getDigestLength();

    /** Digests the last chunk, writes the digest at outOffset and returns the value the digest reports. */
    public abstract short digestInto(byte[] input, short inOffset, short inLength, byte[] output, short outOffset);
}
