package app.logging;

public class CipherEngine extends EngineBase {

    public byte mode;
    public boolean initialized;
    public b9.n_2 cipher;
    public short blockBits;
    public k9.a_2 core;

    @Override
    public void initEncrypt(Apdu apdu, byte keyClass, byte[] iv, short ivOffset, short ivLen)
            throws CardException {
        if (apdu == null) CardException.throwIt((short) 2);
        if (!apdu.isKeyReady()) CardException.throwIt((short) 2);
        if (!(apdu instanceof SmartCardAdapter))
            CardException.throwIt((short) 1);

        if (ivLen != 8)
            CardException.throwIt((short) 1);

        SmartCardAdapter adapter = (SmartCardAdapter) apdu;
        h9.a_2 mac = new h9.a_2(adapter.createResponse(), this.blockBits, this.core);
        this.cipher = mac;
        l9.p_2 keyParams = new l9.p_2(adapter.createParams(), iv, ivOffset, ivLen);

        mac.reset();
        mac.a.a(true, keyParams);
        this.initialized = true;
    }

    @Override
    public void initWithParams(Apdu apdu, byte keyClass) throws CardException {
        if (apdu == null) CardException.throwIt((short) 2);
        if (!apdu.isKeyReady()) CardException.throwIt((short) 2);
        if (!(apdu instanceof SmartCardAdapter))
            CardException.throwIt((short) 1);

        SmartCardAdapter adapter = (SmartCardAdapter) apdu;
        h9.a_2 mac = new h9.a_2(adapter.createResponse(), this.blockBits, this.core);
        this.cipher = mac;
        b9.g_2 keyParams = adapter.createParams();

        mac.reset();
        mac.a.a(true, keyParams);
        this.initialized = true;
    }

    public CipherEngine(byte algId) {
        this.mode = algId;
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
                this.core = new k9.e_2();
                return;
            case 4:
                this.blockBits = 64;
                this.core = new k9.e_2();
                return;
            case 5:
                this.blockBits = 32;
                this.core = new k9.b_2();
                return;
            case 6:
                this.blockBits = 64;
                this.core = new k9.b_2();
                return;
            case 7:
                this.blockBits = 32;
                this.core = new k9.c_2();
                return;
            case 8:
                this.blockBits = 64;
                this.core = new k9.c_2();
                return;
            default:
                CardException.throwIt((short) 3);
                return;
        }
        this.core = null;
    }

    @Override
    public short getOutputLength() throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);
        return (short) this.cipher.b();
    }

    @Override
    public short doFinal(byte[] input, short inOffset, short inLen, byte[] output, short outOffset)
            throws CardException {
        if (!this.initialized)
            CardException.throwIt((short) 4);

        // Modes 1 and 2 take only whole 8-byte blocks.
        if ((this.mode == 2 || this.mode == 1) && inLen % 8 != 0)
            CardException.throwIt((short) 5);

        this.cipher.update(input, inOffset, inLen);
        short result = (short) this.cipher.a(outOffset, output);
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
        byte[] computed = ArrayFactory.makeTransientByteArray((short) (this.blockBits / 8), (byte) 1);
        this.cipher.a(0, computed);
        this.cipher.reset();
        return ApduBytes.compare(computed, (short) 0, expected, expOffset, (short) computed.length) == 0;
    }
}
