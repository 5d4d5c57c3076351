package service

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Times of the servers' answers (their Date header) against the device clock. */
object TimeUtils {
    /** The header's date as the parser takes it: without surrounding blanks. */
    @JvmStatic
    fun normalizeDate(date: String): String = date.trim()

    /** The date parsed with [pattern] (English names, GMT unless it names a zone), in milliseconds; 0 if it does not parse. */
    @JvmStatic
    fun toMillis(date: String, pattern: String): Long = try {
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.parse(date)?.time ?: 0L
    } catch (e: ParseException) {
        0L
    } catch (e: IllegalArgumentException) {
        0L
    }

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
