/*
 * Gathers logging settings through a chained Builder and wraps them in a LogConfig, along with a
 * default line formatter. Callers create a Builder from a Context, call the with* setters, then
 * call build(). build() fills in an empty tag, and only when enabled is true it installs
 * DefaultFormatter if none is set and checks that the limit matching limitType is positive. The
 * LogConfig keeps a reference to the same Builder, so its settings are read through builder.
 * DefaultFormatter keeps a formatter and a Date per thread, so one instance can be shared across
 * threads.
 */
package app.logging

import android.content.Context
import android.os.Process
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.log.AppUtils

// 日志的配置类 - 情况
class LogConfig private constructor(val builder: Builder) {

    /**
     * Each with* setter changes this Builder and returns it, so calls can be chained and the last
     * value for a field wins.
     */
    class Builder(context: Context) {
        /**
         * The default comes from the app label; build() restores it if the tag was later set to
         * empty.
         */
        var tag = AppUtils.getAppLabel(context)
        //限制类型：1 按文件数量（maxCount 生效），2 按文件总大小（maxTotalSize 生效）
        var limitType = 1
        /**
         * The defaults agree with each other: 3 files of 5 MiB (5,242,880 bytes) each equal the 15
         * MiB (15,728,640 bytes) default of maxTotalSize.
         */
        var maxCount = 3
        var maxFileSize: Long = 5 * 1024 * 1024 //5M
        var maxTotalSize: Long = 3 * 5 * 1024 * 1024 //15M
        /**
         * While this is false, build() skips both the formatter default and the limit checks.
         */
        var enabled = false
        /**
         * Only the application context is kept, so the config does not hold on to a shorter-lived
         * Context passed to the constructor.
         */
        var appContext: Context
        var logLevel = 0
        var logDirectory: String
        var formatter: LogFormatter? = null
        fun withMaxTotalSize(maxTotalSize: Long): Builder {
            this.maxTotalSize = maxTotalSize
            return this
        }

        fun withLimitType(limitType: Int): Builder {
            this.limitType = limitType
            return this
        }

        fun withFormatter(formatter: LogFormatter?): Builder {
            this.formatter = formatter
            return this
        }

        fun withMaxCount(maxCount: Int): Builder {
            this.maxCount = maxCount
            return this
        }

        /**
         * The value is taken as an Int and widened, so this setter cannot go past Int.MAX_VALUE
         * bytes; for example, 10 * 1024 * 1024 is stored as 10485760L.
         */
        fun withMaxFileSize(maxFileSize: Int): Builder {
            this.maxFileSize = maxFileSize.toLong()
            return this
        }

        fun withLogLevel(logLevel: Int): Builder {
            this.logLevel = logLevel
            return this
        }

        fun withTag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun withEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        /**
         * Property initializers run before this block, so tag already holds the app label here;
         * appContext and logDirectory get their only values in this block.
         */
        init {
            this.appContext = context.applicationContext
            logDirectory =
                context.filesDir.toString() + u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75689).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e4).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
                )
        }

        /**
         * The checks depend only on the fields set so far, so every setter must be called before
         * build().
         */
        fun build(): LogConfig {
            if (TextUtils.isEmpty(tag)) {
                tag = AppUtils.getAppLabel(appContext)
            }
            if (enabled) {
                //绑定默认的 format
                if (formatter == null) {
                    formatter = DefaultFormatter()
                }
                //检查限制类型的参数
                if (limitType < 0) {
                    // Only negative values are rejected here; 0 and values above 2 pass, and
                    // neither limit is checked for them.
                    throw IllegalArgumentException(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699783.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()
                        ) + limitType
                    )
                }
                // For example, with limitType 1 and withMaxCount(0), build() throws, while the
                // default maxCount of 3 passes.
                if (limitType == 1) {
                    if (maxCount <= 0) {
                        throw IllegalArgumentException(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                                "",
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7560c).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                            )
                        )
                    }
                } else if (limitType == 2) {
                    // With limitType 2 only maxTotalSize is checked, so a zero maxCount is
                    // accepted in this mode.
                    if (maxTotalSize <= 0) {
                        throw IllegalArgumentException(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                "",
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d217.toInt()).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ea0).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
                            )
                        )
                    }
                }
            }
            // The new LogConfig shares this Builder, so later setter calls on it are also seen
            // through the built config.
            return LogConfig(this)
        }
    }

    class DefaultFormatter : LogFormatter {
        /**
         * Each thread gets its own SimpleDateFormat because that class is not thread-safe;
         * Locale.ENGLISH keeps the output the same whatever the device locale.
         */
        private val timeFormat = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7562e).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eed).toChar()
                    ), Locale.ENGLISH
                )
            }
        }
        private val dateFormat = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat {
                return SimpleDateFormat(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d246.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar()
                    ), Locale.ENGLISH
                )
            }
        }
        /**
         * One Date per thread is reused by both format methods: each sets its time and then
         * formats it.
         */
        private val currentDate = object : ThreadLocal<Date>() {
            override fun initialValue(): Date {
                return Date()
            }
        }
        private val logFormat: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69976f.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
        )
        /**
         * The date part comes from dateFormat, and a fixed suffix is added after it.
         */
        override fun formatDate(date: Long): String {
            currentDate.get().time = date
            return dateFormat.get().format(currentDate.get()) +
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a0.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar()
                    )
        }

        override fun formatLine(
            time: Long,
            level: String?,
            tag: String?,
            message: String?
        ): String {
            currentDate.get().time = time
            val timestamp: String = timeFormat.get().format(currentDate.get())
            // The pid and tid are read when the call is made, so they belong to the thread that
            // formats the line.
            val pid = Process.myPid()
            val tid = Process.myTid()
            // The arguments go in this order: timestamp, pid, tid, level, tag, message. logFormat
            // must use them in that same order.
            return String.format(
                Locale.ENGLISH, logFormat,
                timestamp, pid, tid,
                level, tag,
                message
            )
        }
    }
}
