/*
 * Holds an elliptic-curve private scalar in a `BigNumber` and rebuilds Bouncy Castle private-key
 * parameters from it together with the domain from `createLocalParams`. The key counts as ready
 * only when the base state is ready and the scalar has been set. That happens through `setParams`,
 * the key-parameter constructor or `update`; the second constructor leaves it unset.
 */
package app.logging;

public class SecureSessionCipher extends EcdhKeyExchange implements MessageSink {

    public BigNumber cryptoEngine = new BigNumber();

    public SecureSessionCipher(org.bouncycastle.crypto.params.ECPrivateKeyParameters ourParams) {
        super(ourParams);
        setParams(ourParams);
    }

    @Override
    public void setParams(org.bouncycastle.crypto.CipherParameters params) {
        cryptoEngine.setValue(((org.bouncycastle.crypto.params.ECPrivateKeyParameters) params).getD());
    }

    @Override
    public org.bouncycastle.crypto.CipherParameters createParams() {
        // Throws code 2 rather than build parameters from an unset scalar.
        if (!isKeyReady()) CardException.throwIt((short) 2);
        return new org.bouncycastle.crypto.params.ECPrivateKeyParameters(cryptoEngine.toBigInteger(), createLocalParams());
    }

    @Override
    public short getMacSize(byte[] output, short off) throws CardException {
        // Writes the stored scalar into `output` and returns whatever count `readFrom` reports.
        return cryptoEngine.readFrom(output, off);
    }

    @Override
    public boolean isKeyReady() {
        return isReady() && cryptoEngine.isSet();
    }

    @Override
    public void update(byte[] message, short off, short len) throws CardException {
        // Replaces the scalar with the given bytes, which makes `isKeyReady` depend on this call
        // after the id-based constructor.
        cryptoEngine.writeTo(message, off, len);
    }

    @Override
    public void resetState() {
        super.resetState();
        // The scalar is cleared along with the base state, so the key is no longer ready
        // afterwards.
        cryptoEngine.reset();
    }


    public SecureSessionCipher(byte cipherId, short outputBits) {
        super(cipherId, outputBits);
    }
}
