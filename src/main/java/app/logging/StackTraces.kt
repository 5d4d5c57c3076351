/*
 * Captures what printStackTrace writes for a throwable as a string.
 */
package app.logging

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.stackTraceToString(): String{
    val sw = StringWriter()
    printStackTrace(PrintWriter(sw))

    return sw.toString()
}
