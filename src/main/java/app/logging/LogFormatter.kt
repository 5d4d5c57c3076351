package app.logging

/** Names the log file of a day and formats one log line (LogConfig.DefaultFormatter). */
interface LogFormatter {
    fun formatDate(date: Long): String

    fun formatLine(time: Long, level: String?, tag: String?, message: String?): String
}
