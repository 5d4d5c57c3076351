package app.logging;

/** An RSA private key in Chinese-remainder form: P, Q, dP, dQ and the coefficient, each set from or read into a buffer. */
public interface RsaCrtPrivateKey extends CipherState {
    void writePrimeP2(byte[] buffer, short offset, short length) throws CryptoException;

    short readCoefficient(byte[] buffer, short offset);

    void writeExpDp(byte[] buffer, short offset, short length) throws CryptoException;

    short readExpDq(byte[] buffer, short offset);

    void writePrimeQ2(byte[] buffer, short offset, short length) throws CryptoException;

    void writeExpDq(byte[] buffer, short offset, short length) throws CryptoException;

    short readPrimeP2(byte[] buffer, short offset);

    short readPrimeQ2(byte[] buffer, short offset);

    short readExpDp(byte[] buffer, short offset);

    void writeCoefficient(byte[] buffer, short offset, short length) throws CryptoException;
}
