/*
 * Holds an RSA key as two BigNumber values, with primeP carrying the modulus and primeQ the
 * exponent, and converts them to and from Bouncy Castle RSAKeyParameters. Keys come in through the
 * parameters constructor or setParams. They travel as buffers through the read and write methods
 * and go out through createParams once both values are set, while resetState clears them. The
 * modulus bit length is kept in curveId and reused as the key size when generateKey builds
 * generation parameters.
 */
package app.logging;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaKeyPair extends EcKeyExchangeBase
    implements AsymKeyOps, KeyBufferIo {

  public BigNumber primeP = new BigNumber();
  public BigNumber primeQ = new BigNumber();
  public boolean hasPrivateKey;
  // primality test rounds asked of the RSA key generator
  private static final int PRIME_CERTAINTY = 100;

  public RsaKeyPair(org.bouncycastle.crypto.params.RSAKeyParameters params) {
    // The bit length is cast to short, so lengths above 32767 would wrap; a 2048-bit modulus gives
    // curveId 2048.
    this(
        params.isPrivate(),
        (short) params.getModulus().bitLength());

    // The values are loaded here rather than through setParams, which a subclass overrides.
    primeP.setValue(params.getModulus());
    primeQ.setValue(params.getExponent());
  }

  @Override
  public void setParams(org.bouncycastle.crypto.CipherParameters params) {
    primeP.setValue(
        ((org.bouncycastle.crypto.params.RSAKeyParameters ) params).getModulus());
    primeQ.setValue(
        ((org.bouncycastle.crypto.params.RSAKeyParameters ) params).getExponent());
  }

  public RsaKeyPair(boolean hasPrivateKey, short curveId) {
    this.hasPrivateKey = hasPrivateKey;
    this.curveId = curveId;
    curveType = hasPrivateKey ?
        (byte) 5 : (byte) 4;
  }

  // Generation parameters with the fixed public exponent 0x10001.
  public static org.bouncycastle.crypto.KeyGenerationParameters createGenParams(short keySize, SecureRandom random) {
    return new org.bouncycastle.crypto.params.RSAKeyGenerationParameters(
        new BigInteger("10001", 16),
        random,
        keySize, PRIME_CERTAINTY);
  }

  @Override
  public void writePrimeP(byte[] turn, short off, short num)
      throws CardException {

    primeP.writeTo(turn, off, num);
  }

  @Override
  public short readPrimeP(byte[] header, short offset) {
    return primeP.readFrom(header, offset);
  }

  @Override
  public void writePrimeQ(byte[] turn, short off, short num)
      throws CardException {

    primeQ.writeTo(turn, off, num);
  }

  @Override
  public short readPrimeQ(byte[] header, short offset) {
    return primeQ.readFrom(header, offset);
  }

  @Override
  public org.bouncycastle.crypto.CipherParameters createParams() {
    // Both values must be set, otherwise CardException is raised with reason 2 before any
    // BigInteger conversion.
    if (!isKeyReady()) {
      CardException.throwIt((short) 2);
    }

    return new org.bouncycastle.crypto.params.RSAKeyParameters(hasPrivateKey,
        primeP.toBigInteger(),
        primeQ.toBigInteger());
  }

  @Override
  public org.bouncycastle.crypto.KeyGenerationParameters generateKey(SecureRandom random) {
    // A private key, or one with no stored exponent, gets the fixed exponent 0x10001. A public key
    // whose exponent is set keeps it, so exponent 3 generates with e = 3. Both cases use curveId
    // as the key size.
    if (hasPrivateKey || !primeQ.isSet()) {
      return createGenParams(curveId, random);
    }
    return new org.bouncycastle.crypto.params.RSAKeyGenerationParameters(primeQ.toBigInteger(), random, curveId, PRIME_CERTAINTY);
  }

  @Override
  public boolean isKeyReady() {
    return primeQ.isSet()
        && primeP.isSet();
  }

  @Override
  public void resetState() {
    primeQ.reset();
    primeP.reset();
  }
}
