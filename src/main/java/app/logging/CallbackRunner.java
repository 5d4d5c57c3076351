/*
 * Adapts a Kotlin no-argument function to Runnable, so run simply invokes the stored function.
 */
package app.logging;

import kotlin.jvm.functions.Function0;

final class CallbackRunner implements Runnable {
    private final Function0 callback;

    public CallbackRunner(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.invoke();
    }
}
