/*
 * Hands out one shared DelegatingLogger per class name and creates it on the first request.
 */
package app.logging

import java.util.HashMap
import org.slf4j.Logger

object LoggerRegistry {
    private val loggers: MutableMap<String, DelegatingLogger> = HashMap()

    @JvmStatic
    fun <T> getLogger(clazz: Class<T>): Logger {
        // Locking the map keeps the check and the insert together, so racing callers get one
        // instance.
        synchronized(loggers) {
            val name = clazz.name
            if (!loggers.containsKey(name)) {
                loggers[name] = DelegatingLogger(name)
            }
            return loggers[name]!!
        }
    }
}
