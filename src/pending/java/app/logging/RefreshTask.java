/*
 * Runnable that, when run, calls refresh on the captured ReaderConnection and does nothing else.
 */
package app.logging;

final class RefreshTask implements Runnable {

    private final ReaderConnection readerConnection;

    public RefreshTask(ReaderConnection readerConnection) {
        this.readerConnection = readerConnection;
    }

    @Override
    public final void run() {
        this.readerConnection.refresh();
    }
}
