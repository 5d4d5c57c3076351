/*
 * Wraps one Bouncy Castle signer, chosen by a mode byte, behind the card-style engine interface.
 * `initWithParams` must run first: it binds a key holder and sets the direction. After that,
 * `update` feeds data and `doFinal` or the six-argument `verify` finishes a plain sign or verify.
 * Mode -47 alone sets `verifying`, and it runs a message-recovery flow. In that flow
 * `finishSigning` stores the signature and recovers its embedded message, then the three-argument
 * `verify` checks the remaining data against that stored signature. Every finishing call resets
 * the signer so the next message starts clean.
 */
package app.logging;

import java.lang.reflect.Field;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;

public class CryptoEngine extends EngineBase {

    /**
     * Picked once in the constructor from the mode and reused for every operation, so each
     * finishing path must reset it.
     */
    public org.bouncycastle.crypto.Signer cipher;
    /**
     * Signature kept by `finishSigning` for the later three-argument `verify`; it stays null until
     * then.
     */
    public byte[] expectedMac;
    /**
     * True only for mode -47, and it splits the methods into the recovery-verify group and the
     * plain sign/verify group.
     */
    public boolean verifying;
    public byte cipherType;
    /**
     * Key holder from the last `initWithParams`, queried later for readiness and `getCurveId`.
     */
    public Apdu activeEngine;
    public boolean initialized;

    public CryptoEngine(byte mode) {
        this.cipherType = mode;
        verifying = false;

        // ISO9796-2 modes (-47, 9, 12) support message recovery, RSADigestSigner modes (10, 11,
        // 13) are PKCS#1-style, and 17 and 24 are ECDSA with SHA-1 or SHA-256; any other byte is
        // rejected with code 3.
        switch (cipherType) {
            case -47:
                cipher = new org.bouncycastle.crypto.signers.ISO9796d2Signer(new org.bouncycastle.crypto.engines.RSAEngine(), new org.bouncycastle.crypto.digests.SHA1Digest());
                verifying = true;
                break;

            case 9:
                cipher = new org.bouncycastle.crypto.signers.ISO9796d2Signer(new org.bouncycastle.crypto.engines.RSAEngine(), new org.bouncycastle.crypto.digests.SHA1Digest());
                break;

            case 10:
                cipher = new org.bouncycastle.crypto.signers.RSADigestSigner(new org.bouncycastle.crypto.digests.SHA1Digest());
                break;

            case 11:
                cipher = new org.bouncycastle.crypto.signers.RSADigestSigner(new org.bouncycastle.crypto.digests.MD5Digest());
                break;

            case 12:
                cipher = new org.bouncycastle.crypto.signers.ISO9796d2Signer(new org.bouncycastle.crypto.engines.RSAEngine(), new org.bouncycastle.crypto.digests.RIPEMD160Digest());
                break;

            case 13:
                cipher = new org.bouncycastle.crypto.signers.RSADigestSigner(new org.bouncycastle.crypto.digests.RIPEMD160Digest());
                break;

            case 17:
                cipher = new org.bouncycastle.crypto.signers.DSADigestSigner(new org.bouncycastle.crypto.signers.ECDSASigner(), new org.bouncycastle.crypto.digests.SHA1Digest());
                break;

            case 24:
                cipher = new org.bouncycastle.crypto.signers.DSADigestSigner(new org.bouncycastle.crypto.signers.ECDSASigner(), new org.bouncycastle.crypto.digests.SHA256Digest());
                break;

            default:
                CardException.throwIt((short) 3);
        }
    }

    @Override
    public void initWithParams(Apdu key, byte kind) throws CardException {
        // The checks run in order: a null key and a key that is not ready both give code 2, and a
        // holder that cannot build parameters gives code 1.
        if (key == null) {
            CardException.throwIt((short) 2);
        }
        if (!key.isKeyReady()) {
            CardException.throwIt((short) 2);
        }
        if (!(key instanceof KeyParamsProvider)) {
            CardException.throwIt((short) 1);
        }
        // A kind of 1 puts the signer in signing mode; any other value prepares it for
        // verification.
        cipher.init(kind == 1, ((KeyParamsProvider) key).createParams());
        activeEngine = key;
        initialized = true;
    }

    @Override
    public short getOutputLength() throws CardException {
        if (!initialized) {
            CardException.throwIt((short) 4);
        }
        if (!activeEngine.isKeyReady()) {
            CardException.throwIt((short) 2);
        }

        // ECDSA sizes come out as twice the `getCurveId` value over 8, plus 8; for 256 that is 512
        // >> 3 = 64, plus 8 = 72. RSA modes give the value over 8, so 1024 gives 128. Mode -47
        // matches no case and returns 0.
        switch (cipherType) {
            case 17:
            case 24:
                return (short) (((activeEngine.getCurveId() * 2) >> 3) + 8);
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return (short) (activeEngine.getCurveId() >> 3);
        }

        return 0;
    }

    public boolean verify(byte[] sigData, short sigOff, short sigLen) throws CardException {
        if (!verifying) {
            CardException.throwIt((short) 5);
        }
        // `finishSigning` must have stored a signature first, otherwise this throws code 5.
        if (expectedMac == null) {
            CardException.throwIt((short) 5);
        }
        if (!initialized) {
            CardException.throwIt((short) 4);
        }

        cipher.update(sigData, sigOff, sigLen);
        boolean good = cipher.verifySignature(expectedMac);
        // Reset after each check so the data fed for this message is not mixed into the next one.
        cipher.reset();

        return good;
    }

    @Override
    public short doFinal(byte[] buffer, short off, short len, byte[] output, short outOff) throws CardException {
        // Only the non-recovery modes can sign here; mode -47 gets code 5.
        if (verifying) {
            CardException.throwIt((short) 5);
        }
        if (!initialized) {
            CardException.throwIt((short) 4);
        }

        cipher.update(buffer, off, len);
        try {
            // A `CryptoException` from the signer maps to code 5 and a `DataLengthException` maps
            // to code 1. The finally block resets the signer on success and on error alike.
            byte[] signedChallenge = cipher.generateSignature();
            ApduBytes.copyBytes(signedChallenge, (short) 0, output, outOff, (short) signedChallenge.length);
            return (short) signedChallenge.length;
        } catch (CryptoException ex) {
            CardException.throwIt((short) 5);
        } catch (DataLengthException ex) {
            CardException.throwIt((short) 1);
        } finally {
            cipher.reset();
        }
        return -1;
    }

    public short finishSigning(byte[] buffer, short off, short len) throws CardException {
        if (!verifying) {
            CardException.throwIt((short) 5);
        }
        if (!initialized) {
            CardException.throwIt((short) 4);
        }

        // The signature is copied into a transient array so it outlives the caller's buffer until
        // `verify` uses it.
        expectedMac = ArrayFactory.makeTransientByteArray(len, (byte) 1);
        ApduBytes.copyBytes(buffer, off, expectedMac, (short) 0, len);

        try {
            ((org.bouncycastle.crypto.SignerWithRecovery) cipher).updateWithRecoveredMessage(expectedMac);
            byte[] signedChallenge = ((org.bouncycastle.crypto.SignerWithRecovery) cipher).getRecoveredMessage();

            // Returns the length of the message recovered from the signature, not the signature
            // length.
            return (short) signedChallenge.length;
        } catch (Exception e) {
            CardException.throwIt((short) 1);
        }

        return -1;
    }

    public short processUnsupported(byte[] buffer, short off, short len, byte[] output, short outOff) throws CardException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Encryption setup is not offered by this engine and always fails with code 1.
     */
    @Override
    public void initEncrypt(Apdu key, byte op, byte[] buffer, short off, short len) throws CardException {
        CardException.throwIt((short) 1);
    }

    @Override
    public byte getMode() {
        return cipherType;
    }

    @Override
    public void update(byte[] buffer, short off, short len) throws CardException {
        if (!initialized) {
            CardException.throwIt((short) 4);
        }
        cipher.update(buffer, off, len);
    }

    public void signUnsupported(byte[] buf, short off, short len, byte[] output, short outOff, short outLen) throws CardException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public short doFinalWithLength(byte[] buffer, short off, short len, byte[] output, short outOff, short[] length, short index) throws CardException {
        // Restricted to mode -47. Besides signing, it reports through `length[index]` how much of
        // the signer's message fits in the signature.
        if (!verifying) {
            CardException.throwIt((short) 5);
        }
        if (!initialized) {
            CardException.throwIt((short) 4);
        }

        cipher.update(buffer, off, len);
        try {
            final byte[] signedChallenge = cipher.generateSignature();
            ApduBytes.copyBytes(signedChallenge, (short) 0, output, outOff, (short) signedChallenge.length);

            final short curveLength = activeEngine.getCurveId();
            // The signer's message length is read reflectively and trimmed by the bytes that exceed the key size
            Field algorithm = cipher.getClass().getDeclaredField("messageLength");
            algorithm.setAccessible(true);
            int hasLen = algorithm.getInt(cipher);
            // Example with `curveLength` 1024: a `hasLen` of 110 gives 130 * 8 + 20 - 1024 = 36
            // excess, which trims (36 + 7) / 8 = 5 bytes to 105. A `hasLen` of 100 gives -44, so
            // nothing is trimmed.
            int bits = ((hasLen + 20) * 8) + 16 + 4 - curveLength;

            if (bits > 0) {
                hasLen -= ((bits + 7) / 8);
            }

            length[index] = (short) hasLen;

            return (short) signedChallenge.length;

        } catch (CryptoException ex) {
            CardException.throwIt((short) 5);
        } catch (DataLengthException ex) {
            CardException.throwIt((short) 1);
        } catch (Exception ex) {
            CardException.throwIt((short) 5);
        } finally {
            cipher.reset();
        }
        return -1;
    }

    @Override
    public boolean verify(byte[] payload, short payOff, short payLen, byte[] signatureData, short sigOff, short sigLen) throws CardException {
        // Only non-recovery modes use this path; the signature bytes are copied into an
        // exact-length array because `verifySignature` takes a whole array.
        if (verifying) {
            CardException.throwIt((short) 5);
        }
        if (!initialized) {
            CardException.throwIt((short) 4);
        }

        cipher.update(payload, payOff, payLen);
        byte[] sig = new byte[sigLen];
        ApduBytes.copyBytes(signatureData, sigOff, sig, (short) 0, sigLen);
        boolean good = cipher.verifySignature(sig);
        cipher.reset();

        return good;
    }
}
