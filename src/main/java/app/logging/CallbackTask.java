/*
 * Runnable that captures a CentralControllerView and a Kotlin function at construction and, when
 * run, hands both unchanged to the static CentralControllerView.stopScanning method.
 */
package app.logging;

import kotlin.jvm.functions.Function0;

final class CallbackTask implements Runnable {

    private final CentralControllerView centralControllerView;

    private final Function0 callback;

    public CallbackTask(CentralControllerView centralControllerView, Function0 callback) {
        this.centralControllerView = centralControllerView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CentralControllerView.stopScanning(this.centralControllerView, this.callback);
    }
}
