package app.logging

/** Runs the SDK's background work: one task at a time, one delayed task at a time, and plain actions. */
interface TaskQueue {
    fun startTask(block: suspend () -> Unit)

    fun postAction(action: () -> Unit)

    fun startDelayedTask(delayMillis: Int, block: suspend () -> Unit)
}
