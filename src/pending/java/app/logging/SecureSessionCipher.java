package app.logging;

/**
 * Key state is ready only when both the base exchange and cryptoEngine report ready.
 */
public class SecureSessionCipher extends EcdhKeyExchange implements MessageSink {

    public BigNumber cryptoEngine = new BigNumber();

    public SecureSessionCipher(l9.m_2 ourParams) {
        super(ourParams);
        setParams(ourParams);
    }

    @Override
    public void setParams(b9.g_2 params) {
        cryptoEngine.setValue(((l9.m_2) params).a);
    }

    @Override
    public b9.g_2 createParams() {
        // Builds new parameters on every call, and throws status 2 until the key is ready.
        if (!isKeyReady()) CardException.throwIt((short) 2);
        return new l9.m_2(cryptoEngine.exportKey(), getCurveId());
    }

    @Override
    public short getMacSize(byte[] output, short off) throws CardException {
        return cryptoEngine.computeMac(output, off);
    }

    @Override
    public boolean isKeyReady() {
        return isReady() && cryptoEngine.verifyReady();
    }

    @Override
    public void update(byte[] message, short off, short len) throws CardException {
        cryptoEngine.updateData(message, off, len);
    }

    @Override
    public void resetState() {
        // The base state is cleared before cryptoEngine.
        super.resetState();
        cryptoEngine.reset();
    }


    /**
     * Unlike the other constructor, this one does not call setParams.
     */
    public SecureSessionCipher(byte cipherId, short outputBits) {
        super(cipherId, outputBits);
    }
}
