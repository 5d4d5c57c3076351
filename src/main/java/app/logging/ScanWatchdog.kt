package app.logging

import android.os.Handler
import android.os.Looper

/**
 * Once armed with [schedule], tells its listener through the dispatcher when [timeoutMillis] pass
 * without a [cancel]; arming again starts the wait over.
 */
class ScanWatchdog<T>(
    private val dispatcher: CallbackDispatcher2,
    private val listener: ResultListener<T>,
    private val timeoutMillis: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { dispatcher.dispatch { listener.onResult(null) } }

    fun schedule() {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, timeoutMillis)
    }

    fun cancel() {
        handler.removeCallbacks(timeout)
    }
}
