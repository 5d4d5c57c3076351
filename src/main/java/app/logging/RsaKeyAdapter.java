/*
 * Holds an RSA private key in CRT form as five BigNumber components: p, q, dP, dQ and qInv. The
 * parameter constructor gives the parent the modulus and private exponent as a private
 * RSAKeyParameters, then copies the CRT parts through setParams. The size constructor leaves every
 * component unset. Components can also be written one at a time and read back through the write
 * and read methods. createParams rebuilds Bouncy Castle parameters only once isKeyReady sees all
 * five set.
 */
package app.logging;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class RsaKeyAdapter extends RsaKeyPair implements RsaCrtPrivateKey {
    public RsaKeyAdapter(RSAPrivateCrtKeyParameters params) {
        super(new RSAKeyParameters(true, params.getModulus(), params.getExponent()));
        this.curveType = (byte)6;
        // Only the five CRT components go into this object's fields; the modulus and private
        // exponent reach only the parent.
        this.setParams(params);
    }

    @Override
    public void setParams(CipherParameters keyParams) {
        // The argument is cast without a check, so any CipherParameters that is not an
        // RSAPrivateCrtKeyParameters throws ClassCastException.
        this.primeP2.setValue(((RSAPrivateCrtKeyParameters)keyParams).getP());
        this.primeQ2.setValue(((RSAPrivateCrtKeyParameters)keyParams).getQ());
        this.expDp.setValue(((RSAPrivateCrtKeyParameters)keyParams).getDP());
        this.expDq.setValue(((RSAPrivateCrtKeyParameters)keyParams).getDQ());
        this.crtQinv.setValue(((RSAPrivateCrtKeyParameters)keyParams).getQInv());
    }

    public RsaKeyAdapter(short size) {
        // All five components start unset, so isKeyReady stays false until each is written or
        // setParams runs.
        super(true, size);
        this.curveType = (byte)6;
    }

    @Override
    public void writePrimeP2(byte[] buffer, short offset, short length) throws CryptoException {
        this.primeP2.writeTo(buffer, offset, length);
    }

    @Override
    public short readCoefficient(byte[] buffer, short offset) {
        // The coefficient accessors map to crtQinv, the CRT value q^-1 mod p.
        return this.crtQinv.readFrom(buffer, offset);
    }

    @Override
    public void writeExpDp(byte[] buffer, short offset, short length) throws CryptoException {
        this.expDp.writeTo(buffer, offset, length);
    }

    @Override
    public short readExpDq(byte[] buffer, short offset) {
        return this.expDq.readFrom(buffer, offset);
    }

    @Override
    public void writePrimeQ2(byte[] buffer, short offset, short length) throws CryptoException {
        this.primeQ2.writeTo(buffer, offset, length);
    }

    @Override
    public void writeExpDq(byte[] buffer, short offset, short length) throws CryptoException {
        this.expDq.writeTo(buffer, offset, length);
    }

    @Override
    public short readPrimeP2(byte[] buffer, short offset) {
        return this.primeP2.readFrom(buffer, offset);
    }

    @Override
    public short readPrimeQ2(byte[] buffer, short offset) {
        return this.primeQ2.readFrom(buffer, offset);
    }

    @Override
    public short readExpDp(byte[] buffer, short offset) {
        return this.expDp.readFrom(buffer, offset);
    }

    @Override
    public void writeCoefficient(byte[] buffer, short offset, short length) throws CryptoException {
        this.crtQinv.writeTo(buffer, offset, length);
    }

    @Override
    public CipherParameters createParams() {
        if (!this.isKeyReady()) {
            CryptoException.throwIt((short)2);
        }
        // The modulus is recomputed as p * q; for example p = 61 and q = 53 give 3233. The public
        // and private exponents are passed as null, so the result carries only n and the CRT
        // values.
        return new RSAPrivateCrtKeyParameters(this.primeP2.toBigInteger().multiply(this.primeQ2.toBigInteger()), null, null, this.primeP2.toBigInteger(), this.primeQ2.toBigInteger(), this.expDp.toBigInteger(), this.expDq.toBigInteger(), this.crtQinv.toBigInteger());
    }

    @Override
    public boolean isKeyReady() {
        // This short-circuits at the first unset component; any one missing makes the key not
        // ready.
        return this.primeP2.isSet() && this.primeQ2.isSet() && this.expDp.isSet() && this.expDq.isSet() && this.crtQinv.isSet();
    }

    @Override
    public void resetState() {
        // The parent state is cleared first, then each of the five components.
        super.resetState();
        this.primeP2.reset();
        this.primeQ2.reset();
        this.expDp.reset();
        this.expDq.reset();
        this.crtQinv.reset();
    }

    /**
     * Field initializers run right after super(...) returns, so these objects exist before the
     * first constructor calls setParams.
     */
    public BigNumber primeP2 = new BigNumber();
    public BigNumber primeQ2 = new BigNumber();
    public BigNumber expDp = new BigNumber();
    public BigNumber expDq = new BigNumber();
    public BigNumber crtQinv = new BigNumber();
}
