package app.exec

import app.queue.ExecutionGuard
import java.util.concurrent.Executor

class ReleasingTask : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val target: Executor
    @JvmField
    val command: Runnable

    /** Wraps [command] for the given [ExecutionGuard], which schedules its next task once [command] has run. */
    constructor(target: ExecutionGuard, command: Runnable) {
        kind = 0
        this.target = target
        this.command = command
    }

    /** Wraps [command] for the given [ExecutionGuard], which schedules its next task once [command] has run. */
    constructor(command: Runnable, target: ExecutionGuard) {
        kind = 1
        this.command = command
        this.target = target
    }

    /** Executes the wrapped [command], then lets the [target] schedule its next task, whether the command succeeded or not. */
    override fun run() {
        when (kind) {
            0 -> {
                val target = target as ExecutionGuard
                val command = command
                try {
                    command.run()
                } finally {
                    target.scheduleNext()
                }
            }

            else -> {
                val command = command
                val target = target as ExecutionGuard
                try {
                    command.run()
                } finally {
                    target.scheduleNext()
                }
            }
        }
    }
}
