package app.logging;

/** An RSA key: modulus (P) and exponent (Q) set from a buffer, or read into one (returns the length). */
public interface AsymKeyOps extends KeyMaterial3 {
    void writePrimeP(byte[] buffer, short off, short num) throws CardException;

    short readPrimeP(byte[] buffer, short offset);

    void writePrimeQ(byte[] buffer, short off, short num) throws CardException;

    short readPrimeQ(byte[] buffer, short offset);
}
