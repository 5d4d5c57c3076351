package app.logging;

import java.math.BigInteger;

/**
 * One key component of the card crypto layer, held as unsigned big-endian bytes. It is set once a value is
 * stored and unset again by reset, which also wipes the bytes.
 */
public class BigNumber {
    private byte[] data;
    private boolean set;

    public BigNumber() {
    }

    /** memoryType names when a card would clear the value; here it lives until reset. */
    public BigNumber(byte memoryType) {
    }

    public void setValue(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // drop the sign byte BigInteger adds in front of a value whose top bit is set
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] unsigned = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
            bytes = unsigned;
        }
        setEncoded(bytes);
    }

    public void setEncoded(byte[] bytes) {
        writeTo(bytes, (short) 0, (short) bytes.length);
    }

    public void writeTo(byte[] buffer, short offset, short length) {
        reset();
        data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        set = true;
    }

    /** Copies the value to buffer at offset and returns its length; an unset value gives reason 2. */
    public short readFrom(byte[] buffer, short offset) throws CardException {
        if (!set) {
            CardException.throwIt((short) 2);
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        return (short) data.length;
    }

    /** A copy of the value's bytes; the event code names when a card would clear it. */
    public byte[] getFieldElement(byte event) throws CardException {
        if (!set) {
            CardException.throwIt((short) 2);
        }
        return data.clone();
    }

    public BigInteger toBigInteger() throws CardException {
        if (!set) {
            CardException.throwIt((short) 2);
        }
        return new BigInteger(1, data);
    }

    public boolean isSet() {
        return set;
    }

    public void reset() {
        if (data != null) {
            java.util.Arrays.fill(data, (byte) 0);
        }
        data = null;
        set = false;
    }
}
