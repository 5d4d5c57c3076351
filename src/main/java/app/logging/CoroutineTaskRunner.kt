/*
 * Runs work as coroutines on one dispatcher, keeping separate scopes for primary tasks, posted
 * actions and delayed tasks. A new primary or delayed task is skipped while the previous one of
 * that kind is still active.
 */
package app.logging

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class CoroutineTaskRunner(dispatcher: CoroutineDispatcher = Dispatchers.IO) : TaskQueue {
    private var primaryJob: Job? = null
    private var delayedJob: Job? = null

    // Failures in launched coroutines are swallowed here; only the logger is looked up.
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        LoggerCache.getLogger(CoroutineTaskRunner::class.java)
    }

    /**
     * Each scope has its own SupervisorJob, so one failing coroutine does not cancel the others in
     * that scope.
     */
    open val functionScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
    open val delayScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)
    open val taskScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob() + exceptionHandler)

    override fun startTask(block: suspend () -> Unit) {
        // A null job (first call) or a finished job lets a new task launch. A call made while one
        // is running is dropped, not queued.
        if (primaryJob?.isActive == true) {
            return
        }

        primaryJob = taskScope.launch {
            block()
        }
    }

    override fun postAction(action: () -> Unit) {
        // No job is kept here, so posted actions are never skipped.
        functionScope.launch {
            action()
        }
    }

    override fun startDelayedTask(delayMillis: Int, block: suspend () -> Unit) {
        // The job is active during its delay too. For example, calling with 500 and again 200 ms
        // later drops the second call.
        if (delayedJob?.isActive == true) {
            return
        }

        delayedJob = delayScope.launch {
            delay(delayMillis.toLong())
            block()
        }
    }
}
