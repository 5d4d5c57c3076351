/*
 * Runnable that, when run, calls handleDeactivation on the captured NfcKeyHostService and does
 * nothing else.
 */
package app.logging;

final class StopTask implements Runnable {
    private final NfcKeyHostService nfcKeyHostService;

    public StopTask(NfcKeyHostService nfcKeyHostService) {
        this.nfcKeyHostService = nfcKeyHostService;
    }

    @Override
    public final void run() {
        this.nfcKeyHostService.handleDeactivation();
    }
}
