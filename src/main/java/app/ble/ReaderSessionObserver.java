package app.ble;

/** The application that the BLE connection listener (ReaderSessionListener) tells of openings: it keeps their start and history. */
public interface ReaderSessionObserver {
    void startSession();
}
