/*
 * Runnable that, when run, passes the captured CentralControllerView to the static
 * CentralControllerView.stop method.
 */
package app.logging;

final class ScanStopTask implements Runnable {

    private final CentralControllerView centralControllerView;

    public ScanStopTask(CentralControllerView centralControllerView) {
        this.centralControllerView = centralControllerView;
    }

    @Override
    public final void run() {
        CentralControllerView.stop(this.centralControllerView);
    }
}
