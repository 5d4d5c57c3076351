package com.assaabloy.seos.access.domain;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/** Reads the data objects of a card's answer, one tag-length-value (BER) after the other. */
public class SeosInputStream extends ByteArrayInputStream {

    public SeosInputStream(byte[] data) {
        super(data);
    }

    /** The next object, or null at the end; a cut-off object throws EOFException. */
    public SeosObject readObject() throws IOException {
        if (available() == 0) return null;
        int first = next();
        int tag = first;
        // A tag whose low five bits are all set goes on while the following bytes have their top bit set.
        if ((first & 0x1f) == 0x1f) {
            int b;
            do {
                b = next();
                tag = (tag << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int length = next();
        if (length > 0x80) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) length = (length << 8) | next();
        } else if (length == 0x80) {
            throw new IOException("indefinite length");
        }
        if (length > available()) throw new EOFException();
        byte[] value = new byte[length];
        read(value, 0, length);
        return new SeosObject(new SeosTag(tag), value);
    }

    private int next() throws EOFException {
        int b = read();
        if (b < 0) throw new EOFException();
        return b;
    }
}
