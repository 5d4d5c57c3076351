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
        KeyCrypto.verboseTagged(tag, msg)
    }

    override fun trace(format: String?, arg: Any?) {
        KeyCrypto.verboseTagged(tag, format, arg)
    }

    override fun trace(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.verboseTagged(tag, format, arg1, arg2)
    }

    override fun trace(msg: String?, t: Throwable?) {
        KeyCrypto.verboseWithThrowable(tag, msg, t)
    }

    override fun trace(marker: Marker?, msg: String?) {
        KeyCrypto.verboseTagged(tag, msg)
    }

    override fun trace(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.verboseTagged(tag, format, arg)
    }

    override fun trace(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.verboseTagged(tag, format, arg1, arg2)
    }

    override fun trace(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.verboseWithThrowable(tag, msg, t)
    }

    override fun trace(format: String?, vararg arguments: Any?) {
        KeyCrypto.verboseTagged(tag, format, *arguments)
    }

    override fun trace(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.verboseTagged(tag, format, *argArray)
    }

    override fun isDebugEnabled(): Boolean = isLoggingEnabled()
    override fun isDebugEnabled(marker: Marker?): Boolean = false

    override fun debug(msg: String?) {
        KeyCrypto.debugTagged(tag, msg)
    }

    override fun debug(format: String?, arg: Any?) {
        KeyCrypto.debugTagged(tag, format, arg)
    }

    override fun debug(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.debugTagged(tag, format, arg1, arg2)
    }

    override fun debug(msg: String?, t: Throwable?) {
        KeyCrypto.debugWithThrowable(tag, msg, t)
    }

    override fun debug(marker: Marker?, msg: String?) {
        KeyCrypto.debugTagged(tag, msg)
    }

    override fun debug(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.debugTagged(tag, format, arg)
    }

    override fun debug(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.debugTagged(tag, format, arg1, arg2)
    }

    override fun debug(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.debugWithThrowable(tag, msg, t)
    }

    override fun debug(format: String?, vararg arguments: Any?) {
        KeyCrypto.debugTagged(tag, format, *arguments)
    }

    override fun debug(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.debugTagged(tag, format, *argArray)
    }

    override fun isInfoEnabled(): Boolean = isLoggingEnabled()
    override fun isInfoEnabled(marker: Marker?): Boolean = false

    override fun info(msg: String?) {
        KeyCrypto.infoTagged(tag, msg)
    }

    override fun info(format: String?, arg: Any?) {
        KeyCrypto.infoTagged(tag, format, arg)
    }

    override fun info(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.infoTagged(tag, format, arg1, arg2)
    }

    override fun info(msg: String?, t: Throwable?) {
        KeyCrypto.infoWithThrowable(tag, msg, t)
    }

    override fun info(marker: Marker?, msg: String?) {
        KeyCrypto.infoTagged(tag, msg)
    }

    override fun info(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.infoTagged(tag, format, arg)
    }

    override fun info(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.infoTagged(tag, format, arg1, arg2)
    }

    override fun info(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.infoWithThrowable(tag, msg, t)
    }

    override fun info(format: String?, vararg arguments: Any?) {
        KeyCrypto.infoTagged(tag, format, *arguments)
    }

    override fun info(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.infoTagged(tag, format, *argArray)
    }

    override fun isWarnEnabled(): Boolean = isLoggingEnabled()
    override fun isWarnEnabled(marker: Marker?): Boolean = false

    override fun warn(msg: String?) {
        KeyCrypto.warnTagged(tag, msg)
    }

    override fun warn(format: String?, arg: Any?) {
        KeyCrypto.warnTagged(tag, format, arg)
    }

    override fun warn(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.warnTagged(tag, format, arg1, arg2)
    }

    override fun warn(msg: String?, t: Throwable?) {
        KeyCrypto.warnWithThrowable(tag, msg, t)
    }

    override fun warn(marker: Marker?, msg: String?) {
        KeyCrypto.warnTagged(tag, msg)
    }

    override fun warn(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.warnTagged(tag, format, arg)
    }

    override fun warn(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.warnTagged(tag, format, arg1, arg2)
    }

    override fun warn(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.warnWithThrowable(tag, msg, t)
    }

    override fun warn(format: String?, vararg arguments: Any?) {
        KeyCrypto.warnTagged(tag, format, *arguments)
    }

    override fun warn(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.warnTagged(tag, format, *argArray)
    }

    override fun isErrorEnabled(): Boolean = isLoggingEnabled()
    override fun isErrorEnabled(marker: Marker?): Boolean = false

    override fun error(msg: String?) {
        KeyCrypto.errorTagged(tag, msg)
    }

    override fun error(format: String?, arg: Any?) {
        KeyCrypto.errorTagged(tag, format, arg)
    }

    override fun error(format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.errorTagged(tag, format, arg1, arg2)
    }

    override fun error(msg: String?, t: Throwable?) {
        KeyCrypto.error(tag, msg, t)
    }

    override fun error(marker: Marker?, msg: String?) {
        KeyCrypto.errorTagged(tag, msg)
    }

    override fun error(marker: Marker?, format: String?, arg: Any?) {
        KeyCrypto.errorTagged(tag, format, arg)
    }

    override fun error(marker: Marker?, format: String?, arg1: Any?, arg2: Any?) {
        KeyCrypto.errorTagged(tag, format, arg1, arg2)
    }

    override fun error(marker: Marker?, msg: String?, t: Throwable?) {
        KeyCrypto.error(tag, msg, t)
    }

    override fun error(format: String?, vararg arguments: Any?) {
        KeyCrypto.errorTagged(tag, format, *arguments)
    }

    override fun error(marker: Marker?, format: String?, vararg argArray: Any?) {
        KeyCrypto.errorTagged(tag, format, *argArray)
    }
}
