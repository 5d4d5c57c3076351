/*
 * Runnable that, when run, passes the captured BleOpeningController to the static
 * BleOpeningController.initialize method and does nothing else.
 */
package app.logging;

final class DisconnectTask implements Runnable {

    private final BleOpeningController bleOpeningController;

    public DisconnectTask(BleOpeningController bleOpeningController) {
        this.bleOpeningController = bleOpeningController;
    }

    @Override
    public final void run() {
        BleOpeningController.initialize(this.bleOpeningController);
    }
}
