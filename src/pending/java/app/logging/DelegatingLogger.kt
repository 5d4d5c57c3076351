package app.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

internal class DelegatingLogger(private val baseName: String) : Logger {

    private var loggerName: String? = baseName
    private var tag: LogTag? = LogTag(baseName)

    // Created together with this logger; messages are only written through KeyCrypto.
    private val delegate: Logger = LoggerFactory.getLogger(baseName)

    override fun getName(): String? = loggerName

    private fun isLoggingEnabled(): Boolean = KeyCrypto.isEnabled

    override fun isTraceEnabled(): Boolean = isLoggingEnabled()
    override fun isTraceEnabled(marker: Marker?): Boolean = false

    override fun trace(msg: String?) {
        KeyCrypto.trace(tag, msg)
    }

    override fun trace(format: String?, arg: Any?) {
        KeyCrypto.trace(tag, format, arg)
    }

    override fun trace(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.trace(tag, format, arg1, arg2)
    }

    override fun trace(msg: String?, t: Throwable?) {
        KeyCrypto.traceThrowable(tag, msg, t)
    }

    override fun trace(marker: Marker?, msg: String?) {
        KeyCrypto.trace(tag, msg)
    }

    override fun trace(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.trace(tag, format, arg)
    }

    override fun trace(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.trace(tag, format, arg1, arg2)
    }

    override fun trace(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.traceThrowable(tag, msg, t)
    }

    override fun trace(format: String?, vararg arguments: Any?) {
        KeyCrypto.trace(tag, format, *arguments)
    }

    override fun trace(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.trace(tag, format, *argArray)
    }

    override fun isDebugEnabled(): Boolean = isLoggingEnabled()
    override fun isDebugEnabled(marker: Marker?): Boolean = false

    override fun debug(msg: String?) {
        KeyCrypto.debug(tag, msg)
    }

    override fun debug(format: String?, arg: Any?) {
        KeyCrypto.debug(tag, format, arg)
    }

    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.debug(tag, format, arg1, arg2)
    }

    override fun debug(msg: String?, t: Throwable?) {
        KeyCrypto.debugThrowable(tag, msg, t)
    }

    override fun debug(marker: Marker?, msg: String?) {
        KeyCrypto.debug(tag, msg)
    }

    override fun debug(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.debug(tag, format, arg)
    }

    override fun debug(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.debug(tag, format, arg1, arg2)
    }

    override fun debug(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.debugThrowable(tag, msg, t)
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        KeyCrypto.debug(tag, format, *arguments)
    }

    override fun debug(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.debug(tag, format, *argArray)
    }

    override fun isInfoEnabled(): Boolean = isLoggingEnabled()
    override fun isInfoEnabled(marker: Marker?): Boolean = false

    override fun info(msg: String?) {
        KeyCrypto.info(tag, msg)
    }

    override fun info(format: String?, arg: Any?) {
        KeyCrypto.info(tag, format, arg)
    }

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.info(tag, format, arg1, arg2)
    }

    override fun info(msg: String?, t: Throwable?) {
        KeyCrypto.infoThrowable(tag, msg, t)
    }

    override fun info(marker: Marker?, msg: String?) {
        KeyCrypto.info(tag, msg)
    }

    override fun info(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.info(tag, format, arg)
    }

    override fun info(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.info(tag, format, arg1, arg2)
    }

    override fun info(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.infoThrowable(tag, msg, t)
    }

    override fun info(format: String?, vararg arguments: Any?) {
        KeyCrypto.info(tag, format, *arguments)
    }

    override fun info(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.info(tag, format, *argArray)
    }

    override fun isWarnEnabled(): Boolean = isLoggingEnabled()
    override fun isWarnEnabled(marker: Marker?): Boolean = false

    override fun warn(msg: String?) {
        KeyCrypto.warn(tag, msg)
    }

    override fun warn(format: String?, arg: Any?) {
        KeyCrypto.warn(tag, format, arg)
    }

    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.warn(tag, format, arg1, arg2)
    }

    override fun warn(msg: String?, t: Throwable?) {
        KeyCrypto.warnThrowable(tag, msg, t)
    }

    override fun warn(marker: Marker?, msg: String?) {
        KeyCrypto.warn(tag, msg)
    }

    override fun warn(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.warn(tag, format, arg)
    }

    override fun warn(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.warn(tag, format, arg1, arg2)
    }

    override fun warn(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.warnThrowable(tag, msg, t)
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        KeyCrypto.warn(tag, format, *arguments)
    }

    override fun warn(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.warn(tag, format, *argArray)
    }

    override fun isErrorEnabled(): Boolean = isLoggingEnabled()
    override fun isErrorEnabled(marker: Marker?): Boolean = false

    override fun error(msg: String?) {
        KeyCrypto.error(tag, msg)
    }

    override fun error(format: String?, arg: Any?) {
        KeyCrypto.error(tag, format, arg)
    }

    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.error(tag, format, arg1, arg2)
    }

    override fun error(msg: String?, t: Throwable?) {
        KeyCrypto.errorThrowable(tag, msg, t)
    }

    override fun error(marker: Marker?, msg: String?) {
        KeyCrypto.error(tag, msg)
    }

    override fun error(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.error(tag, format, arg)
    }

    override fun error(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.error(tag, format, arg1, arg2)
    }

    override fun error(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.errorThrowable(tag, msg, t)
    }

    override fun error(format: String?, vararg arguments: Any?) {
        KeyCrypto.error(tag, format, *arguments)
    }

    override fun error(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.error(tag, format, *argArray)
    }
}
