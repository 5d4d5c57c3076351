/*
 * Sorts ScannedReader objects so that a connected reader comes before an unconnected one, and
 * readers in the same connection state come strongest signal first. The shared INSTANCE lets
 * callers reuse one comparator instead of allocating a new one.
 */
package app.readers;

import app.ble.ScannedReader;

import java.util.Comparator;

// Connected readers first, otherwise by descending RSSI
public final class AlertOrderComparator implements Comparator {

    public static final AlertOrderComparator INSTANCE = new AlertOrderComparator();

    @Override
    public final int compare(Object o, Object o1) {
        // The Comparator is raw, so both arguments are cast here, and any element that is not a
        // ScannedReader throws ClassCastException.
        ScannedReader first = (ScannedReader) o;
        ScannedReader second = (ScannedReader) o1;
        int step = ReaderCache.flowSeed + 33;
        ReaderCache.flowCounter = step % 128;
        int check = step % 2 != 0 ? 0 : 1;
        boolean connected = first.connected;
        int result;
        if (connected && !second.connected) {
            result = -1;
            int next = ReaderCache.flowSeed + 51;
            ReaderCache.flowCounter = next % 128;
            int parity = next % 2;
        } else if (connected || (second.connected ? 15 : 9) == 9) {
            // This branch runs when both readers are connected or neither is. The arguments are
            // swapped to sort by descending RSSI: for -40 against -70, Integer.compare(-70, -40)
            // gives -1, so the -40 reader sorts first.
            result = Integer.compare(second.getRssi(), first.getRssi());
        } else {
            int counter = ReaderCache.flowSeed;
            int next = counter + 117;
            ReaderCache.flowCounter = next % 128;
            int parity = next % 2;
            int following = counter + 107;
            ReaderCache.flowCounter = following % 128;
            int followingParity = following % 2;
            // The only case left is first unconnected and second connected, so first sorts after.
            result = 1;
        }
        if (check != 1) {
            try {
                int quotient = 56 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }
}
