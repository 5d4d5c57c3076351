package app.logging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work that waits (for the BLE controllers to stop) on one background thread, off the caller's thread. */
public final class DeviceCapabilities {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private DeviceCapabilities() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
