package com.selbevia.origo.api;

import analytics2.OrigoEventReporter;

import com.selbevia.origo.statistics.StatisticsTracker;

/**
 * Shared step counters that the callers advance, and the SDK's state of reader openings that the
 * application's connection listeners (BLE and NFC) share: which sessions are open, when the last NFC
 * session closed and when the last opening was reported; with the statistics tracker, the MEL reporter
 * and the SDK object they report through (LorvoTorManager's).
 */
public final class OpeningState {
    /** Odd: the callers' branches on it (the NFC opening, a failed BLE opening, the custom event value) work on an
     * odd value, and each step keeps its parity. */
    public static int branchState = 1;
    public static int branchCounter;

    private static final OpeningState INSTANCE = new OpeningState();

    /** The SDK's statistics tracker, as of the last getInstance(). */
    public StatisticsTracker statisticsTracker;
    /** A BLE reader session is open. */
    public boolean bleSessionOpen;
    /** When the last NFC session closed. */
    public long nfcSessionClosedAt;
    /** When the last opening was reported. */
    public long openingReportedAt;
    /** An NFC session is open. */
    public boolean nfcSessionOpen;

    private OpeningState() {
    }

    public static OpeningState getInstance() {
        INSTANCE.statisticsTracker = LorvoTorManager.getInstance().statisticsTracker;
        return INSTANCE;
    }

    public void setNfcSessionOpen(boolean nfcSessionOpen) {
        this.nfcSessionOpen = nfcSessionOpen;
    }

    public void setNfcSessionClosedAt(long nfcSessionClosedAt) {
        this.nfcSessionClosedAt = nfcSessionClosedAt;
    }

    public void setOpeningReportedAt(long openingReportedAt) {
        this.openingReportedAt = openingReportedAt;
    }

    public void setBleSessionOpen(boolean bleSessionOpen) {
        this.bleSessionOpen = bleSessionOpen;
    }

    /** The MEL reporter, once the application has started MEL analytics. */
    public OrigoEventReporter getMelReporter() {
        LorvoTorManager.MelReporter reporter = LorvoTorManager.getInstance().melTracker();
        return reporter instanceof OrigoEventReporter ? (OrigoEventReporter) reporter : null;
    }

    public OrigoLorvoTor getLorvoTor() {
        return LorvoTorManager.getInstance().getLorvoTor();
    }
}
