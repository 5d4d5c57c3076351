/*
 * Runs analytics tasks on coroutines: each upload launches freely, while flush tasks and timed
 * flushes are limited to one active job each. All three scopes use the IO dispatcher, a supervisor
 * job so a failing child does not cancel its siblings, and one shared handler that discards task
 * failures.
 */
package analytics

import com.selbevia.origo.analytics.decode.EventSendTask
import com.selbevia.origo.analytics.decode.FlushOnceTask
import com.selbevia.origo.analytics.decode.FlushTask
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CoroutineEventTracker : EventSink {

    /**
     * These hold the latest flush and timed-flush jobs, and a new one is launched only when the
     * stored job is null or no longer active.
     */
    private var sendJob: Job? = null
    private var collectJob: Job? = null

    // One handler instance shared by all three scopes
    private val errorHandler = CoroutineErrorHandler(this)

    private val ioScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob() + errorHandler)


    private val mainScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob() + errorHandler)

    private val eventScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob() + errorHandler)


    private class CoroutineErrorHandler(
        coroutineEventTracker: CoroutineEventTracker
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures of the launched tasks are swallowed.
        }

    }

    override fun attach(upload: EventSendTask) {
        getScope().launch { upload() }
    }

    override fun detach(block: FlushTask) {
        if (sendJob?.isActive == true) return
        sendJob = ioScope.launch { block() }
    }

    override fun scheduleTimeout(delayMillis: Long, flush: FlushOnceTask) {
        if (collectJob?.isActive == true) {
            return
        }
        // For example, calling with 5000 twice within five seconds launches only one flush,
        // because the second call finds this job still active.
        collectJob = eventScope.launch {
            delay(delayMillis)
            flush()
        }
    }

    override fun getScope(): CoroutineScope = mainScope
}
