package app.logging;

import b9.k_2;
import c9.a_2;
import c9.e_2;
import c9.g_2;
import c9.h_2;
import c9.j_2;

public class DigestWrapper extends DigestBase {
    private byte algorithm;
    private k_2 digest;

    public DigestWrapper(byte b) {
        a_2 impl;
        // The code is stored before it is checked.
        this.algorithm = b;
        // Only codes 1 to 4 select an implementation. Any other code is rejected with reason 3 and
        // leaves digest null.
        switch (b) {
            default: {
                CryptoException.throwIt((short) 3);
                return;
            }
            case 0x01: {
                impl = new h_2();
                break;
            }
            case 0x02: {
                impl = new e_2();
                break;
            }
            case 0x03: {
                impl = new g_2();
                break;
            }
            case 0x04: {
                impl = new j_2();
            }
        }
        this.digest = impl;
    }

    @Override
    public void resetState() {
        this.digest.reset();
    }

    @Override
    public void updateBytes(byte[] input, short offset, short length) {
        this.digest.update(input, offset, length);
    }

    @Override
    public byte getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public byte getDigestLength() {
        return (byte)this.digest.g();
    }

    @Override
    public short digestInto(byte[] input, short inOffset, short inLength, byte[] output, short outOffset) {
        // Feeds the final chunk before the output is written at outOffset. The returned value is
        // narrowed to short.
        this.digest.update(input, inOffset, inLength);
        return (short)this.digest.a(outOffset, output);
    }
}
