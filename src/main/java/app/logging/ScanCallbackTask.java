/*
 * Runnable that captures a BleOpeningController and a Kotlin function, and on run passes both
 * unchanged to the static BleOpeningController.stopScanning method.
 */
package app.logging;

import kotlin.jvm.functions.Function0;

final class ScanCallbackTask implements Runnable {

    private final BleOpeningController bleOpeningController;

    private final Function0 callback;

    public ScanCallbackTask(BleOpeningController bleOpeningController, Function0 callback) {
        this.bleOpeningController = bleOpeningController;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BleOpeningController.stopScanning(this.bleOpeningController, this.callback);
    }
}
