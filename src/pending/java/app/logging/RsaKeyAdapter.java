package app.logging;

import b9.g_2;
import l9.s_2;
import l9.t_2;

/**
 * Private CRT key that keeps p, q, dP, dQ and the coefficient as five separate components. It
 * counts as ready only once all five are set.
 */
public class RsaKeyAdapter extends RsaKeyBase implements RsaCrtPrivateKey {
    public RsaKeyAdapter(t_2 params) {
        // The base is built from fields a and b of params. The five CRT components are then copied
        // in by setParams.
        super(new s_2(true, params.a, params.b));
        this.blockLength = (byte)6;
        this.setParams(params);
    }

    @Override
    public void setParams(g_2 keyParams) {
        // The cast means any g_2 that is not a t_2 fails with ClassCastException before any
        // component is changed.
        this.primeP2.setValue(((t_2)keyParams).f);
        this.primeQ2.setValue(((t_2)keyParams).g);
        this.expDp.setValue(((t_2)keyParams).h);
        this.expDq.setValue(((t_2)keyParams).i);
        this.crtQinv.setValue(((t_2)keyParams).j);
    }

    /**
     * Builds an empty key. isKeyReady stays false until all five components have been written.
     */
    public RsaKeyAdapter(short size) {
        super(true, size);
        this.blockLength = (byte)6;
    }

    @Override
    public void writePrimeP2(byte[] buffer, short offset, short length) throws CryptoException {
        this.primeP2.setBytes(buffer, offset, length);
    }

    @Override
    public short readCoefficient(byte[] buffer, short offset) {
        return this.crtQinv.getBytes(buffer, offset);
    }

    @Override
    public void writeExpDp(byte[] buffer, short offset, short length) throws CryptoException {
        this.expDp.setBytes(buffer, offset, length);
    }

    @Override
    public short readExpDq(byte[] buffer, short offset) {
        return this.expDq.getBytes(buffer, offset);
    }

    @Override
    public void writePrimeQ2(byte[] buffer, short offset, short length) throws CryptoException {
        this.primeQ2.setBytes(buffer, offset, length);
    }

    @Override
    public void writeExpDq(byte[] buffer, short offset, short length) throws CryptoException {
        this.expDq.setBytes(buffer, offset, length);
    }

    @Override
    public short readPrimeP2(byte[] buffer, short offset) {
        return this.primeP2.getBytes(buffer, offset);
    }

    @Override
    public short readPrimeQ2(byte[] buffer, short offset) {
        return this.primeQ2.getBytes(buffer, offset);
    }

    @Override
    public short readExpDp(byte[] buffer, short offset) {
        return this.expDp.getBytes(buffer, offset);
    }

    @Override
    public void writeCoefficient(byte[] buffer, short offset, short length) throws CryptoException {
        this.crtQinv.setBytes(buffer, offset, length);
    }

    @Override
    public g_2 createParams() {
        // Refuses, with reason 2, to export a key that is only partly set.
        if (!this.isKeyReady()) {
            CryptoException.throwIt((short)2);
        }
        // The modulus is rebuilt as p * q rather than kept. The two middle slots are passed as
        // null.
        return new t_2(this.primeP2.getValue().multiply(this.primeQ2.getValue()), null, null, this.primeP2.getValue(), this.primeQ2.getValue(), this.expDp.getValue(), this.expDq.getValue(), this.crtQinv.getValue());
    }

    @Override
    public boolean isKeyReady() {
        return this.primeP2.isInitialized() && this.primeQ2.isInitialized() && this.expDp.isInitialized() && this.expDq.isInitialized() && this.crtQinv.isInitialized();
    }

    @Override
    public void clearKey() {
        // Base state is cleared before the five CRT components.
        super.clearKey();
        this.primeP2.clear();
        this.primeQ2.clear();
        this.expDp.clear();
        this.expDq.clear();
        this.crtQinv.clear();
    }

    public KeyComponent primeP2 = new KeyComponent();
    public KeyComponent primeQ2 = new KeyComponent();
    public KeyComponent expDp = new KeyComponent();
    public KeyComponent expDq = new KeyComponent();
    public KeyComponent crtQinv = new KeyComponent();
}
