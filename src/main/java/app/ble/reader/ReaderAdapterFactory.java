/*
 * Wraps a BLE Reader in a ScannedReader, returning null when the reader is null. On each call it
 * also replaces the shared static state with a value derived from the previous one and reduced
 * modulo 128.
 */
package app.ble.reader;

import app.ble.ScannedReader;

import com.assaabloy.mobilekeys.api.ble.Reader;

public final class ReaderAdapterFactory {

    /**
     * Starts at 1; createAdapter reads it and writes a new value back before it returns.
     */
    public static int state = 1;

    // The counter arithmetic keeps the state odd, so the normal path is always taken.
    public static ScannedReader createAdapter(Reader reader) {
        int current = state;
        int next = (current & ~0x61 | ~current & 0x61) - ~((current & 0x61) << 1) - 1;
        int mixed = next % 128;
        if ((reader == null ? '/' : 'T') != '/') {
            ScannedReader adapter = new ScannedReader(reader);
            int i4 = (mixed ^ 0x3d) + ((mixed & 0x3d) << 1);
            state = i4 % 128;
            if ((i4 % 2 == 0 ? 0 : 1) != 0) {
                return adapter;
            }
            throw null;
        }
        int i5 = (mixed & 0x54) + (mixed | 0x54) - 0 - 1;
        state = i5 % 128;
        if ((i5 % 2 != 0 ? 0 : 1) != 0) {
            int unused = 38 / 0;
        }
        return null;
    }
}
