/*
 * Runnable that, when run, calls resetSession on the captured NfcKeyHostService and does nothing
 * else.
 */
package app.logging;

final class StartTask implements Runnable {

    private final NfcKeyHostService nfcKeyHostService;

    public StartTask(NfcKeyHostService nfcKeyHostService) {
        this.nfcKeyHostService = nfcKeyHostService;
    }

    @Override
    public final void run() {
        this.nfcKeyHostService.resetSession();
    }
}
