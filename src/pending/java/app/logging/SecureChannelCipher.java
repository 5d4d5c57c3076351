package app.logging;

/**
 * Key agreement keyed by a curve flag. Modes 1 and 3 share one engine, mode 2 uses another, and
 * any other flag throws status 3.
 */
public class SecureChannelCipher extends CipherBase {

    private b9.d_2 engine;
    private c9.h_2 digest;
    private SecureSessionCipher outputCipher;
    private byte chipMode;
    private boolean rawKeyOutput = false;

    public SecureChannelCipher(byte curveFlag) {
        chipMode = curveFlag;
        switch (curveFlag) {
            case 2:
                engine = new b3.b_2(3);
                break;
            case 3:
                // Mode 3 differs from mode 1 only by returning the unhashed secret, so it sets the
                // flag and falls through to mode 1's engine.
                rawKeyOutput = true;
                // fall through
            case 1:
                engine = new y2.b_2();
                break;
            default:
                CardException.throwIt((short) 3);
        }
        digest = new c9.h_2();
    }

    @Override
    public void initialize(CipherState key) throws CardException {
        if (key == null) {
            CardException.throwIt((short) 2);
        }
        if (!(key instanceof SecureSessionCipher)) {
            // A null key gives status 2 and a key of the wrong type gives status 1.
            CardException.throwIt((short) 1);
        }
        engine.c(((SecureSessionCipher) key).createParams());
        // The key is stored only after the engine accepts its parameters.
        outputCipher = (SecureSessionCipher) key;
    }

    @Override
    public short process(byte[] buffer, short off, short len, byte[] output, short outOff) throws CardException {
        // Copies exactly len bytes so the decoder never sees bytes past the caller's slice.
        byte[] sbSwappedEndianForm = new byte[len];
        BufferUtil.copy(buffer, off, sbSwappedEndianForm, (short) 0, len);
        // Decodes the peer's point on our domain and derives the shared secret
        l9.n_2 publicKey = new l9.n_2(((l9.l_2) (l9.m_2) outputCipher.createParams()).a.a.f(sbSwappedEndianForm),
                ((l9.l_2) (l9.m_2) outputCipher.createParams()).a);

        byte[] zBytes = sa.b_2.a(engine.b(publicKey), 32);
        byte[] result = zBytes;

        // Unless raw output is requested, the secret is hashed down to 20 bytes
        if (!rawKeyOutput) {
            digest.update(zBytes, 0, zBytes.length);
            byte[] kDigest = new byte[20];
            digest.a(0, kDigest);
            result = kDigest;
        }

        BufferUtil.copy(result, (short) 0, output, outOff, (short) result.length);
        return (short) result.length;
    }

    @Override
    public byte getMode() {
        return chipMode;
    }
}
