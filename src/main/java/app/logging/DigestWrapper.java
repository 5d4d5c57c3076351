/*
 * Wraps a Bouncy Castle digest chosen by an algorithm byte, and passes reset, update and length
 * queries straight through to it. digestInto feeds in the last chunk and finishes in one call. It
 * returns the number of digest bytes written to the output.
 */
package app.logging;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

public class DigestWrapper extends DigestBase {
    private byte algorithm;
    private Digest digest;

    public DigestWrapper(byte b) {
        GeneralDigest impl;
        this.algorithm = b;
        // 0x01 selects SHA-1, 0x02 MD5, 0x03 RIPEMD-160 and 0x04 SHA-256; any other code goes to
        // CryptoException.throwIt with reason 3.
        switch (b) {
            default: {
                CryptoException.throwIt((short) 3);
                return;
            }
            case 0x01: {
                impl = new SHA1Digest();
                break;
            }
            case 0x02: {
                impl = new MD5Digest();
                break;
            }
            case 0x03: {
                impl = new RIPEMD160Digest();
                break;
            }
            case 0x04: {
                // This is the last case, so it needs no break.
                impl = new SHA256Digest();
            }
        }
        this.digest = impl;
    }

    @Override
    public void resetState() {
        this.digest.reset();
    }

    @Override
    public void updateBytes(byte[] input, short offset, short length) {
        this.digest.update(input, offset, length);
    }

    @Override
    public byte getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public byte getDigestLength() {
        // Sizes are 16 bytes for MD5, 20 for SHA-1 and RIPEMD-160, and 32 for SHA-256, so the byte
        // cast never truncates.
        return (byte)this.digest.getDigestSize();
    }

    @Override
    public short digestInto(byte[] input, short inOffset, short inLength, byte[] output, short outOffset) {
        this.digest.update(input, inOffset, inLength);
        // doFinal writes the digest at outOffset, returns its length and resets the Bouncy Castle
        // digest, so the next hash starts fresh.
        return (short)this.digest.doFinal(output, outOffset);
    }
}
