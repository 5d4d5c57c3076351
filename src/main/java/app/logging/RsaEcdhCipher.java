/*
 * Wraps a Bouncy Castle RSA engine as a one-block cipher: open initializes it from a key object,
 * encrypt only gathers input into a block-sized buffer, and decrypt appends any last input and
 * processes the whole buffer as one block. The buffer and its fill count are state shared between
 * these calls, so open must come first, and decrypt ends each block. Error 4 marks use before
 * open, and error 5 a size problem.
 */
package app.logging;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

public class RsaEcdhCipher extends CipherBase2 {

    public byte cipherType;
    public AsymmetricBlockCipher engine;
    /**
     * Sized to the engine's input block in open; bufferLength counts the filled bytes.
     */
    public byte[] buffer;
    public short bufferLength;

    /**
     * Set true in open; encrypt and decrypt raise error 4 while it is false.
     */
    public boolean initialized;
    public BlockCipherPadding padder;

    public RsaEcdhCipher(byte cipherType){
        this.cipherType = cipherType;

        // Only type 12 is accepted, and any other type raises error 3. Because padder stays null,
        // decrypt (the final step) requires a full input block.
        switch (cipherType){
            case 12:
                engine = new RSAEngine();
                padder = null;
                break;
            default:
                CardException.throwIt((short) 3);
        }
    }

    @Override
    public void process(Apdu apdu, byte mode, byte[] buf, short offset, short length) throws CardException{
        // Single-call processing is not offered: every call raises error 1.
        CardException.throwIt((short) 1);
    }

    @Override
    public byte getMode(){
        return cipherType;
    }

    @Override
    public void open(Apdu apdu, byte mode) throws CardException {
        // The parameter serves as the key. It must be present and ready, else error 2, and it must
        // implement KeyParamsProvider, else error 1.
        if(apdu == null)
            CardException.throwIt((short) 2);

        if(!apdu.isKeyReady())
            CardException.throwIt((short) 2);

        if(!(apdu instanceof KeyParamsProvider))
            CardException.throwIt((short) 1);

        KeyParamsProvider keyProvider = (KeyParamsProvider)apdu;

        // RSAEngine reads the flag as forEncryption, so mode 2 encrypts and any other mode
        // decrypts. The block sizes depend on it: a 1024-bit modulus gives a 127-byte input block
        // when encrypting and a 128-byte one when decrypting.
        engine.init(mode == 2, keyProvider.createParams());
        // A new buffer on each open means bytes gathered under an earlier key are dropped.
        buffer = ArrayFactory.makeTransientByteArray((short)engine.getInputBlockSize(), (byte) 2);
        bufferLength = 0;
        initialized = true;
    }

    @Override
    public short encrypt(byte[] inBuf, short inOffset, short length, byte[] outBuf, short outOffset) throws CardException {
        if(!initialized)
            CardException.throwIt((short) 4);
        // Rejects input that would overflow the block: with a 127-byte buffer and 100 bytes
        // filled, 30 more raise error 5.
        if(length > buffer.length - bufferLength)
            CardException.throwIt((short) 5);

        // Returns the running total rather than the bytes copied, and writes nothing to outBuf.
        return bufferLength += ApduBytes.copyBytes(inBuf, inOffset, buffer, bufferLength, length);
    }

    @Override
    public short decrypt(byte[] inBuf, short inOffset, short length, byte[] outBuf, short outOffset) throws CardException {
        if(!initialized)
            CardException.throwIt((short) 4);

        int outputSize = engine.getOutputBlockSize();

        // Output space is checked before buffering, so a short outBuf leaves the gathered bytes as
        // they were.
        if(outBuf.length - outOffset < outputSize)
            CardException.throwIt((short) 5);

        encrypt(inBuf, inOffset, length, outBuf, outOffset);

        // With padder null, anything short of a full block raises error 5.
        if(bufferLength < engine.getInputBlockSize() && padder == null)
            CardException.throwIt((short) 5);
        else if(bufferLength < engine.getInputBlockSize())
            padder.addPadding(buffer, bufferLength);

        byte[] output;
        try {
            // The whole buffer is processed, which equals the filled part once the check above has
            // passed.
            output = engine.processBlock(buffer, 0, buffer.length);
        } catch (InvalidCipherTextException e) {
            CardException.throwIt((short) 5);
            return -1;
        }

        // Emptying the buffer lets the next block be gathered without reopening; a thrown error
        // skips this and keeps the bytes.
        bufferLength = 0;
        // Returns the number of bytes the engine produced, all of which are copied to outBuf.
        return ApduBytes.copyBytes(output, (short)0, outBuf, outOffset, (short)output.length);
    }
}
