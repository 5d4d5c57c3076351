package com.selbevia.origo.api;

import analytics2.OrigoEventReporter;

import com.selbevia.origo.statistics.StatisticsTracker;

/**
 * Shared step counters that the callers advance, and the SDK's state of reader openings that the
 * application's connection listeners (BLE and NFC) share: which sessions are open, when the last NFC
 * session closed and when the last opening was reported; with the statistics tracker, the MEL reporter
 * and the SDK object they report through (LorvoTorManager's).
 */
public final class d_2 {
    /** Odd: the callers' branches on it (the NFC opening, a failed BLE opening, the custom event value) work on an
     * odd value, and each step keeps its parity. */
    public static int c = 1;
    public static int b_7;

    private static final d_2 INSTANCE = new d_2();

    /** The SDK's statistics tracker, as of the last f(). */
    public StatisticsTracker a_14;
    /** A BLE reader session is open. */
    public boolean a_16;
    /** When the last NFC session closed. */
    public long a_10;
    /** When the last opening was reported. */
    public long b_4;
    /** An NFC session is open. */
    public boolean b_5;

    private d_2() {
    }

    public static d_2 f() {
        INSTANCE.a_14 = LorvoTorManager.getInstance().statisticsTracker;
        return INSTANCE;
    }

    public void q(boolean nfcSessionOpen) {
        b_5 = nfcSessionOpen;
    }

    public void r(long nfcSessionClosedAt) {
        a_10 = nfcSessionClosedAt;
    }

    public void s(long openingReportedAt) {
        b_4 = openingReportedAt;
    }

    public void t(boolean bleSessionOpen) {
        a_16 = bleSessionOpen;
    }

    /** The MEL reporter, once the application has started MEL analytics. */
    public OrigoEventReporter e() {
        LorvoTorManager.MelReporter reporter = LorvoTorManager.getInstance().melTracker();
        return reporter instanceof OrigoEventReporter ? (OrigoEventReporter) reporter : null;
    }

    public OrigoLorvoTor g() {
        return LorvoTorManager.getInstance().getLorvoTor();
    }
}
