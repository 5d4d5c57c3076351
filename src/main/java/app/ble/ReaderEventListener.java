/*
 * Receives reader appear, disappear and update events, each as a ScannedReader.
 */
package app.ble;

public interface ReaderEventListener {
    void onReaderAppeared(ScannedReader reader);

    void onReaderDisappeared(ScannedReader reader);

    void onReaderUpdated(ScannedReader reader);
}
