/*
 * Hands out one logger per class name, created on first request and reused after, and holds a
 * replaceable sink.
 */
package app.logging

import org.slf4j.Logger

object LoggerCache {
    private val loggers: HashMap<String, Logger> = HashMap()
    var appender: Sink? = null

    @JvmStatic
    fun <T> getLogger(c: Class<T>): Logger {
        val key = c.name
        // The key is the class name, so each later call returns the same instance.
        if (!loggers.containsKey(key)) {
            loggers[key] = DelegatingLogger(key)
        }
        return loggers[key]!!
    }

    @JvmStatic
    fun updateAppender(appender: Sink) {
        this.appender = appender
    }
}
