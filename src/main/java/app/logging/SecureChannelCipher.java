/*
 * Performs an elliptic-curve Diffie-Hellman agreement. Mode 1 is plain ECDH, mode 2 is cofactor
 * ECDH and mode 3 is plain ECDH with unhashed output. `initialize` binds a `SecureSessionCipher`
 * whose private key and domain drive the agreement. `process` then takes the peer's encoded point
 * and writes the derived secret.
 */
package app.logging;

public class SecureChannelCipher extends CipherBase {

    private org.bouncycastle.crypto.BasicAgreement engine;
    private org.bouncycastle.crypto.digests.SHA1Digest digest;
    private SecureSessionCipher outputCipher;
    private byte chipMode;
    private boolean rawKeyOutput = false;

    public SecureChannelCipher(byte curveFlag) {
        chipMode = curveFlag;
        switch (curveFlag) {
            case 2:
                engine = new org.bouncycastle.crypto.agreement.ECDHCBasicAgreement();
                break;
            case 3:
                // Mode 3 only turns on raw output and then shares mode 1's plain agreement engine.
                rawKeyOutput = true;
                // fall through
            case 1:
                engine = new org.bouncycastle.crypto.agreement.ECDHBasicAgreement();
                break;
            default:
                CardException.throwIt((short) 3);
        }
        // One digest instance is reused across calls; `doFinal` resets it in Bouncy Castle, so
        // each call hashes only its own secret.
        digest = new org.bouncycastle.crypto.digests.SHA1Digest();
    }

    @Override
    public void initialize(CipherState key) throws CardException {
        if (key == null) {
            CardException.throwIt((short) 2);
        }
        if (!(key instanceof SecureSessionCipher)) {
            CardException.throwIt((short) 1);
        }
        // Must run before `process`, which reads `outputCipher` to get the curve domain.
        engine.init(((SecureSessionCipher) key).createParams());
        outputCipher = (SecureSessionCipher) key;
    }

    @Override
    public short process(byte[] buffer, short off, short len, byte[] output, short outOff) throws CardException {
        byte[] sbSwappedEndianForm = new byte[len];
        ApduBytes.copyBytes(buffer, off, sbSwappedEndianForm, (short) 0, len);
        // Decodes the peer's point on our domain and derives the shared secret
        org.bouncycastle.crypto.params.ECPublicKeyParameters publicKey = new org.bouncycastle.crypto.params.ECPublicKeyParameters(((org.bouncycastle.crypto.params.ECKeyParameters) (org.bouncycastle.crypto.params.ECPrivateKeyParameters) outputCipher.createParams()).getParameters().getCurve().decodePoint(sbSwappedEndianForm),
                ((org.bouncycastle.crypto.params.ECKeyParameters) (org.bouncycastle.crypto.params.ECPrivateKeyParameters) outputCipher.createParams()).getParameters());

        // The agreement value is left-padded to exactly 32 bytes; a value needing more bytes is
        // rejected by `asUnsignedByteArray`.
        byte[] zBytes = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32, engine.calculateAgreement(publicKey));
        byte[] result = zBytes;

        // Unless raw output is requested, the secret is hashed down to 20 bytes
        if (!rawKeyOutput) {
            digest.update(zBytes, 0, zBytes.length);
            byte[] kDigest = new byte[20];
            digest.doFinal(kDigest, 0);
            result = kDigest;
        }

        ApduBytes.copyBytes(result, (short) 0, output, outOff, (short) result.length);
        // Returns 20 for hashed output or 32 for raw output.
        return (short) result.length;
    }

    @Override
    public byte getMode() {
        return chipMode;
    }
}
