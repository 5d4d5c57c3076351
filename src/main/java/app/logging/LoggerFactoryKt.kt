package app.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import strings.toWidth

inline fun <reified T> T.loggerOf(): Logger = LoggerCache.getLogger(T::class.java)

inline fun <reified T> T.loggerWithName(): Logger = LoggerFactory.getLogger(T::class.java.simpleName + "" + identityTag())

fun <T> T.identityTag(): String = System.identityHashCode(this).hexId()

fun <T> loggerFor(c: Class<T>): Logger = LoggerCache.getLogger(c)

// Unsigned hex form of the value, brought to a width of 8.
fun Int.hexId(): String = toLong().and(0xffffffffL).toString(16).toWidth(8)
