package app.logging;

/**
 * One advertisement of a reader: its address, the RSSI, the raw scan record and when it was seen (ms).
 * The scanner addresses it to its sink (deliverRecord) and then sends it.
 */
public final class ScanEvent {
    private final String address;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestampMillis;
    ReaderEventSink target;

    private ScanEvent(String address, int rssi, byte[] scanRecord, long timestampMillis) {
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampMillis = timestampMillis;
    }

    public static ScanEvent create(String address, int rssi, byte[] scanRecord, long timestampMillis) {
        return new ScanEvent(address, rssi, scanRecord, timestampMillis);
    }

    public String address() {
        return address;
    }

    public int rssi() {
        return rssi;
    }

    public byte[] scanRecord() {
        return scanRecord;
    }

    public long timestampMillis() {
        return timestampMillis;
    }

    /** Hands the event to the sink it was addressed to. */
    public void send() {
        if (target != null) {
            target.onScanEvent(this);
        }
    }
}
