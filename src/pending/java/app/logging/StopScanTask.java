/*
 * Runnable that, when run, passes the captured LooperThread to the static
 * ShutdownCallback.stopScanner method.
 */
package app.logging;

final class StopScanTask implements Runnable {

    private final LooperThread looperThread;

    public StopScanTask(LooperThread looperThread) {
        this.looperThread = looperThread;
    }

    @Override
    public final void run() {
        ShutdownCallback.stopScanner(this.looperThread);
    }
}
