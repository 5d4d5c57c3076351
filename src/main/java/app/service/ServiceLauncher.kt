package app.service

import java.util.concurrent.atomic.AtomicBoolean

/** Whether the tracking service was started, so that it is stopped only once. */
object ServiceLauncher {
    @JvmField
    val started = AtomicBoolean(false)
}
