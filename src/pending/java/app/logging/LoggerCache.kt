package app.logging

import org.slf4j.Logger

object LoggerCache {
    private val loggers: HashMap<String, Logger> = HashMap()
    var appender: Appender? = null

    @JvmStatic
    fun <T> getLogger(c: Class<T>): Logger {
        val key = c.name
        if (!loggers.containsKey(key)) {
            loggers[key] = ClassLogger(c, appender)
        }
        return loggers[key]!!
    }

    @JvmStatic
    fun updateAppender(appender: Appender) {
        this.appender = appender
    }
}
