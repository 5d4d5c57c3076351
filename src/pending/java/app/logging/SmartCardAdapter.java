package app.logging;

import java.security.SecureRandom;

public class SmartCardAdapter extends EcKeyExchangeBase implements SmartCardOperations, CardSession {
    public BigNumber delegate;

    @Override
    public void setParams(keyspec.KeyParams params) {
        this.delegate.loadKey(((keyparams.PageInfo) params).keyData);
    }

    public SmartCardAdapter(byte keyClass, short keyBits) {
        this.keyBits = keyBits;
        this.keyClass = keyClass;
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
        this.delegate.generate(data, offset, (short) (keyBits / 8));
    }

    @Override
    public keyspec.StringChecks generateKey(SecureRandom random) {
        return null;
    }

    @Override
    public boolean isKeyReady() {
        return this.delegate.isInitialized() == true;
    }

    @Override
    public void resetState() {
        this.delegate.clear();
    }

    public keyspec.PreferenceStore createStore() throws CardException {
        if (!this.delegate.isInitialized()) {
            CardException.throwIt((short) 2);
        }
        keyspec.PreferenceStore store = null;
        byte keyClass = this.keyClass;
        if (keyClass != 1 && keyClass != 2 && keyClass != 3) {
            if (keyClass != 13) {
                if (keyClass != 14) {
                    if (keyClass != 15) {
                        return store;
                    }
                }
            }
            store = new ciphers.CipherHelper();
            return store;
        }
        if (this.keyBits == 64) {
            store = new ciphers.AnalyticsHost();
        }
        if (this.keyBits == 128 || this.keyBits == 192) {
            store = new ciphers.EventTracker();
        }
        return store;
    }

    @Override
    public byte readByte(byte[] fidSelAID, short arrayOffset) {
        return (byte) this.delegate.readByte(fidSelAID, arrayOffset);
    }

    public void writeBytes(byte[] fidSelAID, short arrayOffset, short bytesToWrite) throws CardException, NullPointerException, ArrayIndexOutOfBoundsException {
        this.delegate.generate(fidSelAID, arrayOffset, bytesToWrite);
    }

    @Override
    public keyspec.KeyParams createParams() throws CardException {
        if (!this.delegate.isInitialized()) {
            CardException.throwIt((short) 2);
        }
        return new keyparams.PageInfo(this.delegate.getPublicKey((byte) 1));
    }

}
