package app.hce;

/** The application that the NFC connection listener (HceSessionListener) tells of NFC sessions. */
public interface EventTracker {
    void onHceSessionOpenedOfEventTracker();

    void onHceSessionClosedOfEventTracker(int hceReasonCode);
}
