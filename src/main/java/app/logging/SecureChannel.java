/*
 * Wraps a Bouncy Castle block cipher behind a card-style cipher interface, with the mode byte
 * choosing chaining and padding. open or process must run first. Each builds a fresh cipher from
 * the adapter's engine, sets it to encrypt when command is 2 and to decrypt otherwise, and sets
 * dataSent. process also reads an IV from the caller's buffer. encrypt only streams bytes through
 * the cipher, while decrypt also finishes it, so padding is handled only on that path, and every
 * failure is signalled as a CardException code.
 */
package app.logging;

public class SecureChannel extends CipherBase2 {
    /**
     * Modes 1 to 4 are CBC with no, zero-byte, ISO 7816-4 or PKCS7 padding, modes 5 to 8 are the
     * same without CBC, and mode 13 is unpadded CBC. Any other value fails with code 3.
     */
    public byte mode;
    public org.bouncycastle.crypto.BufferedBlockCipher channel;
    /**
     * Stays false until open or process succeeds, and until then encrypt and decrypt signal code
     * 4.
     */
    public boolean dataSent;

    public SecureChannel(byte cipher) {
        this.mode = cipher;
    }

    /**
     * Signals code 2 for a null adapter or one whose key is not ready, and code 1 for one that is
     * not a SmartCardAdapter. A new cipher replaces the old one on every call.
     */
    private void initChannel(Apdu apdu) {
        if (apdu == null) {
            CardException.throwIt((short) 2);
        }

        if (!apdu.isKeyReady()) {
            CardException.throwIt((short) 2);
        }

        if (!(apdu instanceof SmartCardAdapter)) {
            CardException.throwIt((short) 1);
        }

        SmartCardAdapter smartCardAdapter = (SmartCardAdapter) apdu;

        // For example, mode 4 wraps the adapter's engine in CBC and then in a PKCS7-padded buffer.
        switch (this.mode) {
            case 1:
                channel = new org.bouncycastle.crypto.BufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(smartCardAdapter.createStore()));
                break;
            case 2:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(smartCardAdapter.createStore()), new org.bouncycastle.crypto.paddings.ZeroBytePadding());
                break;
            case 3:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(smartCardAdapter.createStore()), new org.bouncycastle.crypto.paddings.ISO7816d4Padding());
                break;
            case 4:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(smartCardAdapter.createStore()), new org.bouncycastle.crypto.paddings.PKCS7Padding());
                break;
            case 5:
                channel = new org.bouncycastle.crypto.BufferedBlockCipher(smartCardAdapter.createStore());
                break;
            case 6:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(smartCardAdapter.createStore(), new org.bouncycastle.crypto.paddings.ZeroBytePadding());
                break;
            case 7:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(smartCardAdapter.createStore(), new org.bouncycastle.crypto.paddings.ISO7816d4Padding());
                break;
            case 8:
                channel = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(smartCardAdapter.createStore(), new org.bouncycastle.crypto.paddings.PKCS7Padding());
                break;
            case 13:
                channel = new org.bouncycastle.crypto.BufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(smartCardAdapter.createStore()));
                break;
            case 14:
                // the channel is built, but this mode is rejected afterwards
                channel = new org.bouncycastle.crypto.BufferedBlockCipher(smartCardAdapter.createStore());
                CardException.throwIt((short) 3);
                return;
            default:
                CardException.throwIt((short) 3);
                return;
        }
    }

    @Override
    public void process(Apdu apdu, byte command, byte[] data, short offset, short length) throws CardException {
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Only an IV of exactly 8 bytes is accepted here, and any other length fails with
                // code 1 before a cipher is built.
                if (length != 8) {
                    CardException.throwIt((short) 1);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // These modes have no chaining, so an IV is refused and open must be used instead.
                CardException.throwIt((short) 1);
                break;
            default:
                break;
        }
        this.initChannel(apdu);
        // The IV is copied into a new array so the cipher does not keep the caller's buffer.
        byte[] nonce = ArrayFactory.makeTransientByteArray(length, (byte) 1);
        ApduBytes.copyBytes(data, offset, nonce, (short) 0, length);
        this.channel.init(command == 2, new org.bouncycastle.crypto.params.ParametersWithIV(((SmartCardAdapter) apdu).createParams(), nonce));
        this.dataSent = true;
    }

    @Override
    public byte getMode() {
        return this.mode;
    }

    @Override
    public void open(Apdu apdu, byte command) throws CardException {
        this.initChannel(apdu);
        this.channel.init(command == 2, ((SmartCardAdapter) apdu).createParams());
        this.dataSent = true;
    }

    @Override
    public short encrypt(byte[] data, short offset, short length, byte[] target, short position) throws CardException {
        if (!this.dataSent) {
            CardException.throwIt((short) 4);
        }

        // The returned count covers only whole blocks written so far. With an 8-byte block, an
        // unpadded cipher given 20 bytes writes 16 and holds 4, and nothing here flushes them.
        return (short) this.channel.processBytes(data, offset, length, target, position);
    }

    @Override
    public short decrypt(byte[] data, short offset, short length, byte[] target, short position) throws CardException {
        if (!this.dataSent) {
            CardException.throwIt((short) 4);
        }

        short returned = (short) this.channel.processBytes(data, offset, length, target, position);
        int finalLength;
        try {
            // Writes just after the update output, and a bad padding or an incomplete final block
            // becomes code 5.
            finalLength = this.channel.doFinal(target, position + returned);
        } catch (Exception e) {
            CardException.throwIt((short) 5);
            return -1;
        }

        // bytes from the update step plus those of the final block
        return (short) (finalLength + returned);
    }

}
