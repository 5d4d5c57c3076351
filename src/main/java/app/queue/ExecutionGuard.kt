package app.queue

import app.exec.ReleasingTask
import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs the commands given to it one after the other, in order, on [executor]. */
class ExecutionGuard(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.offer(ReleasingTask(command, this))
        if (active == null) scheduleNext()
    }

    /** Hands the next waiting command to the executor; a [ReleasingTask] calls it when its command has run. */
    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
