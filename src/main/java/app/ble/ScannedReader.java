/*
 * Wraps a library Reader and reads its address, name and signal strength straight from it, with a
 * mutable connected flag that starts false.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;

public final class ScannedReader {
    public final Reader reader;
    public boolean connected = false;

    public ScannedReader(Reader reader) {

        this.reader = reader;

    }

    public final String getAddress() {
        return reader.address();
    }

    public final String getName() {
        return reader.getName();
    }

    public final int getRssi() {
        return reader.rssi();
    }

    public final Reader getReader() {
        return this.reader;
    }
}
