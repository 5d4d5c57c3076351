package app.logging;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaKeyPair extends EcKeyExchangeBase
    implements AsymKeyOps, KeyBufferIo {

  public BigNumber primeP = new BigNumber();
  public BigNumber primeQ = new BigNumber();
  public boolean hasPrivateKey;

  public RsaKeyPair(l9.s_2 params) {
    this(
        ((l9.b_2 ) params).a,
        (short) params.a.bitLength());

    // setParams runs after the delegated constructor, so primeP and primeQ already exist when
    // their values are loaded.
    setParams(params);
  }

  @Override
  public void setParams(b9.g_2 params) {
    primeP.setValue(
        ((l9.s_2 ) params).a);
    primeQ.setValue(
        ((l9.s_2 ) params).b);
  }

  public RsaKeyPair(boolean hasPrivateKey, short curveId) {
    this.hasPrivateKey = hasPrivateKey;
    this.curveId = curveId;
    curveType = hasPrivateKey ?
        (byte) 5 : (byte) 4;
  }

  // Generation parameters with the fixed public exponent 0x10001.
  public static b9.m_2 createGenParams(short keySize, SecureRandom random) {
    return new l9.r_2(
        new BigInteger("10001", 16),
        random,
        keySize);
  }

  @Override
  public void writePrimeP(byte[] turn, short off, short num)
      throws CardException {

    primeP.setBytes(turn, off, num);
  }

  @Override
  public short readPrimeP(byte[] header, short offset) {
    return primeP.getBytes(header, offset);
  }

  @Override
  public void writePrimeQ(byte[] turn, short off, short num)
      throws CardException {

    primeQ.setBytes(turn, off, num);
  }

  @Override
  public short readPrimeQ(byte[] header, short offset) {
    return primeQ.getBytes(header, offset);
  }

  @Override
  public b9.g_2 createParams() {
    // Throws reason 2 unless both primes are set, as isKeyReady requires.
    if (!isKeyReady()) {
      CardException.throwIt((short) 2);
    }

    return new l9.s_2(hasPrivateKey,
        primeP.toBigInteger(),
        primeQ.toBigInteger());
  }

  @Override
  public b9.m_2 generateKey(SecureRandom random) {
    // A pair with hasPrivateKey set, or one without primeQ, falls back to exponent 0x10001;
    // otherwise primeQ is reused as the exponent, with curveId as the key size.
    if (hasPrivateKey || !primeQ.isSet()) {
      return createGenParams(curveId, random);
    }
    return new l9.r_2(primeQ.toBigInteger(), random, curveId);
  }

  @Override
  public boolean isKeyReady() {
    return primeQ.isSet()
        && primeP.isSet();
  }

  @Override
  public void resetState() {
    // After clearing both values, isKeyReady returns false until they are written again.
    primeQ.clear();
    primeP.clear();
  }
}
