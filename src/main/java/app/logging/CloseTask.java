/*
 * Runnable that captures a DualModeController and, when run, passes it to the static
 * DualModeController.startPeripheralIfNeeded method.
 */
package app.logging;

final class CloseTask implements Runnable {

    private final DualModeController dualModeController;

    public CloseTask(DualModeController dualModeController) {
        this.dualModeController = dualModeController;
    }

    @Override
    public final void run() {
        DualModeController.startPeripheralIfNeeded(this.dualModeController);
    }
}
