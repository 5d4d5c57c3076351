/*
 * Runnable that, when run, passes the captured CentralControllerView to the static
 * CentralControllerView.connect method.
 */
package app.logging;

final class ConnectTask implements Runnable {
    private final CentralControllerView centralControllerView;

    public ConnectTask(CentralControllerView centralControllerView) {
        this.centralControllerView = centralControllerView;
    }

    @Override
    public final void run() {
        CentralControllerView.connect(this.centralControllerView);
    }
}
