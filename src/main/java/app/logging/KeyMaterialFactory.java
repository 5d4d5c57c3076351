package app.logging;

/**
 * Builds an empty key of the card crypto layer by its type code: 4 RSA public, 5 RSA private, 6 RSA private in
 * Chinese-remainder form, 9/11 elliptic-curve
 * public and 10/12 private (binary/prime field), keySize in bits. Other types give reason 3.
 */
public final class KeyMaterialFactory {
    private KeyMaterialFactory() {
    }

    /** keyEncryption asks for a key kept encrypted; keys here live in memory either way. */
    public static Apdu createMaterial(byte keyType, short keySize, boolean keyEncryption) throws CardException {
        switch (keyType) {
            case 4:
            case 5:
                return new RsaKeyPair(keyType == 5, keySize);
            case 6:
                return new RsaKeyAdapter(keySize);
            case 9:
            case 11:
                return new ApduChannel(keyType, keySize);
            case 10:
            case 12:
                return new SecureSessionCipher(keyType, keySize);
            default:
                CardException.throwIt((short) 3);
                return null;
        }
    }
}
