/*
 * Computes and checks CBC-mode MACs through Bouncy Castle's CBCBlockCipherMac. The constructor
 * turns an algorithm id into a MAC length in bits and an optional padding. One of the init methods
 * must then build the MAC from a SmartCardAdapter's block cipher and key, with or without an IV,
 * and set initialized. After that, update feeds data, and doFinal or verify finish the message and
 * reset the MAC for the next one; calls made before initialization fail with code 4.
 */
package app.logging;

public class CipherEngine extends EngineBase {

    /**
     * Algorithm id given to the constructor; 18 selects 128-bit MACs with a 16-byte IV, and 1 and
     * 2 require input in whole 8-byte blocks.
     */
    public byte mode;
    public boolean initialized;
    /**
     * Created anew by each init call and null until the first one.
     */
    public org.bouncycastle.crypto.Mac cipher;
    public short blockBits;
    /**
     * Padding for the last block; it is null for ids 1, 2 and 18, so their input is not padded.
     */
    public org.bouncycastle.crypto.paddings.BlockCipherPadding core;

    @Override
    public void initEncrypt(Apdu apdu, byte keyClass, byte[] iv, short ivOffset, short ivLen)
            throws CardException {
        if (apdu == null) CardException.throwIt((short) 2);
        if (!apdu.isKeyReady()) CardException.throwIt((short) 2);
        if (!(apdu instanceof SmartCardAdapter))
            CardException.throwIt((short) 1);

        // Id 18 needs a 16-byte IV and every other id an 8-byte one; for example, mode 4 with
        // ivLen 16 fails with code 1.
        if (ivLen != (this.mode == 18 ? 16 : 8))
            CardException.throwIt((short) 1);

        SmartCardAdapter adapter = (SmartCardAdapter) apdu;
        org.bouncycastle.crypto.macs.CBCBlockCipherMac mac = new org.bouncycastle.crypto.macs.CBCBlockCipherMac(adapter.createStore(), this.blockBits, this.core);
        this.cipher = mac;
        org.bouncycastle.crypto.params.ParametersWithIV keyParams = new org.bouncycastle.crypto.params.ParametersWithIV(adapter.createParams(), iv, ivOffset, ivLen);

        mac.reset();
        mac.init(keyParams);
        // Set last, after init has accepted the key and IV.
        this.initialized = true;
    }

    @Override
    public void initWithParams(Apdu apdu, byte keyClass) throws CardException {
        if (apdu == null) CardException.throwIt((short) 2);
        if (!apdu.isKeyReady()) CardException.throwIt((short) 2);
        if (!(apdu instanceof SmartCardAdapter))
            CardException.throwIt((short) 1);

        SmartCardAdapter adapter = (SmartCardAdapter) apdu;
        org.bouncycastle.crypto.macs.CBCBlockCipherMac mac = new org.bouncycastle.crypto.macs.CBCBlockCipherMac(adapter.createStore(), this.blockBits, this.core);
        this.cipher = mac;
        // Same steps as initEncrypt, but the key parameters go to init without an IV.
        org.bouncycastle.crypto.CipherParameters keyParams = adapter.createParams();

        mac.reset();
        mac.init(keyParams);
        this.initialized = true;
    }

    public CipherEngine(byte algId) {
        this.mode = algId;
        // Ids 1 to 8 and 18 are accepted; any other id fails with code 3.
        switch (algId) {
            case 1:
                this.blockBits = 32;
                break;
            case 2:
                this.blockBits = 64;
                break;
            case 18:
                this.blockBits = 128;
                this.core = null;
                return;
            case 3:
                this.blockBits = 32;
                this.core = new org.bouncycastle.crypto.paddings.ZeroBytePadding();
                return;
            case 4:
                this.blockBits = 64;
                this.core = new org.bouncycastle.crypto.paddings.ZeroBytePadding();
                return;
            case 5:
                this.blockBits = 32;
                this.core = new org.bouncycastle.crypto.paddings.ISO7816d4Padding();
                return;
            case 6:
                this.blockBits = 64;
                this.core = new org.bouncycastle.crypto.paddings.ISO7816d4Padding();
                return;
            case 7:
                this.blockBits = 32;
                this.core = new org.bouncycastle.crypto.paddings.PKCS7Padding();
                return;
            case 8:
                this.blockBits = 64;
                this.core = new org.bouncycastle.crypto.paddings.PKCS7Padding();
                return;
            default:
                CardException.throwIt((short) 3);
                return;
        }
        // Reached only by ids 1 and 2, which use no padding.
        this.core = null;
    }

    @Override
    public short getOutputLength() throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);
        // Bouncy Castle reports the size in bytes, blockBits / 8: 4 for ids 1, 3, 5 and 7, 8 for
        // ids 2, 4, 6 and 8, and 16 for id 18.
        return (short) this.cipher.getMacSize();
    }

    @Override
    public short doFinal(byte[] input, short inOffset, short inLen, byte[] output, short outOffset)
            throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);

        // Modes 1 and 2 take only whole 8-byte blocks.
        if ((this.mode == 2 || this.mode == 1) && inLen % 8 != 0)
            CardException.throwIt((short) 5);

        // In mode 1, a 12-byte input fails the check above with code 5, since 12 % 8 = 4; input
        // that passes is added to any data fed earlier through update.
        this.cipher.update(input, inOffset, inLen);
        // Writes the MAC at outOffset and returns its length in bytes, so output needs
        // getOutputLength bytes of room from outOffset.
        short result = (short) this.cipher.doFinal(output, outOffset);
        // The reset leaves the MAC keyed and empty, ready for the next message without another
        // init.
        this.cipher.reset();
        return result;
    }

    @Override
    public byte getMode() {
        return this.mode;
    }

    @Override
    public void update(byte[] data, short offset, short len) throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);
        // Data fed here joins the next doFinal or verify call; no block-length check is made at
        // this point.
        this.cipher.update(data, offset, len);
    }

    @Override
    public boolean verify(byte[] data, short offset, short len, byte[] expected, short expOffset,
                          short expLen) throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);

        if ((this.mode == 2 || this.mode == 1) && len % 8 != 0)
            CardException.throwIt((short) 5);

        this.cipher.update(data, offset, len);
        // The buffer is sized to the MAC length, for example 16 bytes for id 18.
        byte[] computed = ArrayFactory.makeTransientByteArray((short) (this.blockBits / 8), (byte) 1);
        this.cipher.doFinal(computed, 0);
        this.cipher.reset();
        // Returns true only when ApduBytes.compare reports 0 for the first computed.length bytes
        // of expected, starting at expOffset.
        return ApduBytes.compare(computed, (short) 0, expected, expOffset, (short) computed.length) == 0;
    }
}
