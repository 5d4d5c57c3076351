/*
 * Wraps a key value held in a BigNumber delegate behind card-style key operations. The key class
 * given to the constructor picks how the delegate is built and, together with the bit size, which
 * block cipher engine createStore returns. Key bytes come in through setParams or are written out
 * through writeKey and writeBytes, and createParams wraps the stored value back into a
 * KeyParameter. Both createStore and createParams require a set key before they build anything.
 */
package app.logging;

import java.security.SecureRandom;

public class SmartCardAdapter extends EcKeyExchangeBase implements SmartCardOperations, CardSession {
    /**
     * Set by the constructor only for key classes 1, 2, 3, 13, 14 and 15; for any other class it
     * stays null.
     */
    public BigNumber delegate;

    @Override
    public void setParams(org.bouncycastle.crypto.CipherParameters params) {
        // Casts to KeyParameter, so any other parameter type throws ClassCastException; the raw
        // key bytes go to the delegate's setEncoded.
        this.delegate.setEncoded(((org.bouncycastle.crypto.params.KeyParameter) params).getKey());
    }

    /**
     * Classes 1 and 13 build the delegate with 1, classes 2 and 14 with 2, and classes 3 and 15
     * with 0; keyBits is kept as curveId and later sets byte counts and the cipher choice.
     */
    public SmartCardAdapter(byte keyClass, short keyBits) {
        this.curveId = keyBits;
        this.curveType = keyClass;
        if (keyClass != 1) {
            if (keyClass != 2) {
                if (keyClass != 3) {
                    if (keyClass == 13) {
                        this.delegate = new BigNumber((byte) 1);
                        return;
                    }
                    if (keyClass == 14) {
                        this.delegate = new BigNumber((byte) 2);
                        return;
                    }
                    if (keyClass != 15) {
                        return;
                    }
                }
                this.delegate = new BigNumber((byte) 0);
                return;
            }
            this.delegate = new BigNumber((byte) 2);
            return;
        }
        this.delegate = new BigNumber((byte) 1);
    }

    @Override
    public void writeKey(byte[] data, short offset) throws CardException, NullPointerException, ArrayIndexOutOfBoundsException {
        // Writes curveId / 8 bytes, so a 128-bit key writes 16 bytes and a 192-bit key 24.
        this.delegate.writeTo(data, offset, (short) (curveId / 8));
    }

    @Override
    public org.bouncycastle.crypto.KeyGenerationParameters generateKey(SecureRandom random) {
        return null;
    }

    @Override
    public boolean isKeyReady() {
        return this.delegate.isSet() == true;
    }

    @Override
    public void resetState() {
        this.delegate.reset();
    }

    public org.bouncycastle.crypto.BlockCipher createStore() throws CardException {
        // An unset key calls CardException.throwIt with reason 2 before any engine is chosen.
        if (!this.delegate.isSet()) {
            CardException.throwIt((short) 2);
        }
        org.bouncycastle.crypto.BlockCipher store = null;
        byte keyClass = this.curveType;
        // Classes 13, 14 and 15 always get an AES engine regardless of curveId; classes outside
        // both groups return null.
        if (keyClass != 1 && keyClass != 2 && keyClass != 3) {
            if (keyClass != 13) {
                if (keyClass != 14) {
                    if (keyClass != 15) {
                        return store;
                    }
                }
            }
            store = new org.bouncycastle.crypto.engines.AESEngine();
            return store;
        }
        // For classes 1, 2 and 3, 64 bits selects single DES and 128 or 192 bits selects triple
        // DES; example: class 2 with 128 skips the DES branch and returns a DESedeEngine, while 96
        // leaves store null.
        if (this.curveId == 64) {
            store = new org.bouncycastle.crypto.engines.DESEngine();
        }
        if (this.curveId == 128 || this.curveId == 192) {
            store = new org.bouncycastle.crypto.engines.DESedeEngine();
        }
        return store;
    }

    @Override
    public byte readByte(byte[] fidSelAID, short arrayOffset) {
        // The cast keeps only the low eight bits of the delegate's readFrom result.
        return (byte) this.delegate.readFrom(fidSelAID, arrayOffset);
    }

    public void writeBytes(byte[] fidSelAID, short arrayOffset, short bytesToWrite) throws CardException, NullPointerException, ArrayIndexOutOfBoundsException {
        // Unlike writeKey, the caller chooses the byte count instead of deriving it from curveId.
        this.delegate.writeTo(fidSelAID, arrayOffset, bytesToWrite);
    }

    @Override
    public org.bouncycastle.crypto.CipherParameters createParams() throws CardException {
        // Same guard as createStore: an unset key calls throwIt with reason 2 before any
        // parameters are built.
        if (!this.delegate.isSet()) {
            CardException.throwIt((short) 2);
        }
        return new org.bouncycastle.crypto.params.KeyParameter(this.delegate.getFieldElement((byte) 1));
    }

}
