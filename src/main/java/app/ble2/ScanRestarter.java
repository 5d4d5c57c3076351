package app.ble2;

/**
 * Flush cycle: replaces any queued deliver message, then re-arms itself every scanIntervalMs. It
 * stops re-arming once commandHandler is null.
 */
public final class ScanRestarter implements Runnable {
    public final BleSensor sensor;

    @Override
    public final void run() {
        if (this.sensor.commandHandler != null) {
            this.sensor.commandHandler.removeMessages(1);
            this.sensor.commandHandler.sendEmptyMessage(1);
            this.sensor.handler.postDelayed(this.sensor.flushTask, this.sensor.scanIntervalMs);
        }

    }

    public ScanRestarter( BleSensor sensor) {
        super();
        this.sensor = sensor;
    }
}
