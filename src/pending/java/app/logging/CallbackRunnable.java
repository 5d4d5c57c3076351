/*
 * Runnable that captures an ApduHandler and an int code, then passes both to the static
 * ApduHandler.dispatch when run.
 */
package app.logging;

final class CallbackRunnable implements Runnable {

    private final ApduHandler apduHandler;

    private final int code;

    public CallbackRunnable(ApduHandler apduHandler, int code) {
        this.apduHandler = apduHandler;
        this.code = code;
    }

    @Override
    public final void run() {
        ApduHandler.dispatch(this.apduHandler, this.code);
    }
}
