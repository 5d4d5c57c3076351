/*
 * Suspends for delayMillis without blocking a thread, then invokes the action on each run call.
 */
package analytics

import kotlinx.coroutines.delay

class DelayedAction(private var delayMillis: Long, private var action: () -> Unit) {

    suspend fun run() {
        // If the coroutine is cancelled during this wait, the action never runs.
        delay(delayMillis)
        action.invoke()
    }
}
