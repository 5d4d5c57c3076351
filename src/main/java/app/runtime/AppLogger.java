package app.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's state changes (configure, policy results) one after another on its own worker
 * thread, off the caller's thread.
 */
public final class AppLogger {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private AppLogger() {
    }

    public static void post(Runnable runnable) {
        worker.execute(runnable);
    }
}
