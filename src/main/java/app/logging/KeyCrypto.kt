/*
 * Static logging front end that keeps one shared configuration, an enabled flag, a file sink and a
 * preference store, and sends every level method through write. configure must run first: it
 * stores the LogConfig, opens the preference store from it and builds a FileSink from its context,
 * and setEnabled and write then use these. Turning logging on loads or creates a stored AES key,
 * reads a stored IV, passes both to EncryptedFileLogger's cipher setup together with a callback
 * that saves values back into the preferences, and then deletes a directory under filesDir. Each
 * level method builds a message string and calls write with a numeric level from 0 (verbose) to 4
 * (error). write filters by the configured minimum level and enqueues an encrypted line, while
 * initialize waits for pending writes and then lists a directory under filesDir.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import app.log.AppUtils
import com.assaabloy.mobilekeys.common.tools.HexUtils

/**
 * Static logging facade.
 *
 * <p>This class is the public entry point used by application code. It provides
 * a {@link #configure(android.content.Context)} method to initialise logging and
 * a set of level-aware methods to record messages. Messages are written through
 * {@link EncryptedFileLogger} into encrypted log files.</p>
 */
object KeyCrypto {
    /**
     * Volatile, so a value set by configure on one thread is seen by write on other threads. Null
     * means configure has not run, and checkInitialized and the later non-null assertions depend
     * on that.
     */
    @Volatile
    private var config: LogConfig? = null
    /**
     * Starts false, so write drops every message until setEnabled(true) finishes. setEnabled sets
     * it to true only as its last step, after the cipher is ready and the directory is deleted.
     */
    @Volatile
    private var enabled = false

    /**
     * Assigned only by configure, so calling setEnabled(true) before configure fails when prepare
     * is called on the uninitialised property.
     */
    private lateinit var sink: Sink
    /**
     * Holds the key material as hex strings, read and written through loadBytes and putBytes.
     */
    private lateinit var preferences: SharedPreferences

    private val label: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756b4).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar())

    /**
     * Used only by initialize, to report an interrupted wait.
     */
    private val logger: Logger = LoggerRegistry.getLogger(KeyCrypto::class.java)

    /**
     * 构建并设置日志配置，创建底层写入 sink，并返回当前类以便链式调用。
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun configure(config: LogConfig): KeyCrypto = apply {
        // Must be assigned before open(), because open reads config with a non-null assertion and
        // would throw if the order were reversed.
        KeyCrypto.config = config
        preferences = open()
        // The same sink is prepared in setEnabled and passed to every enqueue call in write.
        sink = FileSink(config.builder.appContext)
    }

    /**
     * 构建并设置日志配置，创建底层写入 sink，并返回当前类以便链式调用。
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    fun configure(context: Context): KeyCrypto = apply {
        // Builds a default configuration from the context and delegates to the other overload, so
        // both overloads leave the same state.
        configure(LogConfig.Builder(context).build())
    }

    /**
     * 当前日志能力是否已启用。
     */
    @JvmStatic
    val isEnabled: Boolean
        get() = enabled

    /**
     * 启用或禁用日志写入；启用时准备构建日志所需的加密材料，随后清理对应的本地目录。
     */
    @JvmStatic
    fun setEnabled(on: Boolean) {
        // A call with the current value does nothing, so the directory is not deleted a second
        // time.
        if (enabled == on) return
        // When disabling, the flag is cleared before the directory is deleted, so write stops
        // accepting messages during the deletion.
        if (!on) enabled = false

        val targetDir: File
        if (on) {
            sink.prepare()

            var aesKey = loadBytes(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eef).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()))
            // A missing or empty stored key is replaced by a freshly generated one and saved
            // first, so a later enable reuses the same key.
            if (aesKey == null || aesKey.isEmpty()) {
                aesKey = AppUtils.generateAesKey()
                putBytes(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e33).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2db.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()), aesKey)
            }
            // The IV may be null when nothing is stored under its key, and it is passed on to
            // initCipher unchanged.
            val iv = loadBytes(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d268.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75636).toChar()))
            if (aesKey == null) {
                throw IllegalStateException(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997e3.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75676).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()))
            }

            val finalAesKey = aesKey
            // The callback lets EncryptedFileLogger store its own values in the same preference
            // store through putBytes.
            EncryptedFileLogger.getInstance().initCipher(finalAesKey, iv) { k, v ->
                putBytes(k, v)
            }
            targetDir = File(config?.builder?.appContext?.filesDir?.absolutePath +
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e2b).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()))
        } else {
            targetDir = File(config?.builder?.appContext?.filesDir?.absolutePath +
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699728.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()))
        }

        // If the deletion throws, the next line is never reached. Enabling then leaves the flag
        // false, and disabling has already cleared it.
        AppUtils.deleteOrThrow(targetDir)
        enabled = on
    }

    /**
     * 使用默认标签记录异常并附加异常堆栈信息，同时可携带格式化消息。
     */
    @JvmStatic
    fun logThrowable(throwable: Throwable?, message: String?, vararg args: Any?) {
        // Goes through logWith, so it is always written at level 4 under the default tag.
        logWith(null, throwable, message, *args)
    }

    /**
     * 使用默认标签记录异常堆栈。
     */
    @JvmStatic
    fun logError(throwable: Throwable?) {
        logTaggedError(null, throwable)
    }

    /**
     * 使用指定标签记录异常堆栈。
     */
    @JvmStatic
    fun logTaggedError(tag: LogTag?, throwable: Throwable?) {
        // Passes a null message, so logWith writes only the stack trace, or an empty line when
        // throwable is also null.
        logWith(tag, throwable, null)
    }

    /**
     * 记录 VERBOSE 级别消息到默认标签。
     */
    @JvmStatic
    fun verbose(message: String?, vararg args: Any?) {
        verboseTagged(null, message, *args)
    }

    /**
     * 使用指定标签记录 VERBOSE 级别消息。
     */
    @JvmStatic
    fun verboseTagged(tag: LogTag?, message: String?, vararg args: Any?) {
        // Level 0 is the lowest level and is the first one dropped by any minimum level above
        // zero.
        write(0, tag, AppUtils.formatMessage(message, *args))
    }

    /**
     * 记录 DEBUG 级别消息到默认标签。
     */
    @JvmStatic
    fun debug(message: String?, vararg args: Any?) {
        debugTagged(null, message, *args)
    }

    /**
     * 使用指定标签记录 DEBUG 级别消息。
     */
    @JvmStatic
    fun debugTagged(tag: LogTag?, message: String?, vararg args: Any?) {
        val formatted = AppUtils.formatMessage(message, *args)
        write(1, tag, formatted)
    }

    /**
     * 使用指定标签记录 VERBOSE 级别消息， 当传入异常时会附加堆栈。
     */
    @JvmStatic
    fun verboseWithThrowable(tag: LogTag?, message: String?, throwable: Throwable?) {
        // The stack trace is appended straight after the message with no separator, so "failed"
        // followed by a trace gives "failed" plus the trace text on the same line.
        val builder = StringBuilder(AppUtils.internString(message))
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(0, tag, builder.toString())
    }

    /**
     * 使用指定标签记录 DEBUG 级别消息， 当传入异常时会附加堆栈。
     */
    @JvmStatic
    fun debugWithThrowable(tag: LogTag?, message: String?, throwable: Throwable?) {
        val builder = StringBuilder(AppUtils.internString(message))
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(1, tag, builder.toString())
    }

    /**
     * 使用指定标签记录 INFO 级别消息， 当传入异常时会附加堆栈。
     */
    @JvmStatic
    fun infoWithThrowable(tag: LogTag?, message: String?, throwable: Throwable?) {
        val builder = StringBuilder(AppUtils.internString(message))
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(2, tag, builder.toString())
    }

    /**
     * 使用指定标签记录 WARN 级别消息， 当传入异常时会附加堆栈。
     */
    @JvmStatic
    fun warnWithThrowable(tag: LogTag?, message: String?, throwable: Throwable?) {
        val builder = StringBuilder(AppUtils.internString(message))
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(3, tag, builder.toString())
    }

    /**
     * 使用指定标签记录 ERROR 级别消息， 并可附加异常堆栈。
     */
    @JvmStatic
    fun error(tag: LogTag?, message: String?, throwable: Throwable?) {
        val builder = StringBuilder(AppUtils.internString(message))
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(4, tag, builder.toString())
    }

    /**
     * 使用指定标签记录 WARN 级别消息。
     */
    @JvmStatic
    fun warnTagged(tag: LogTag?, message: String?, vararg args: Any?) {
        write(3, tag, AppUtils.formatMessage(message, *args))
    }

    /**
     * 记录 WARN 级别消息到默认标签。
     */
    @JvmStatic
    fun warn(message: String?, vararg args: Any?) {
        warnTagged(null, message, *args)
    }

    /**
     * 在指定标签下记录 INFO 级别消息。
     */
    @JvmStatic
    fun infoTagged(tag: LogTag?, message: String?, vararg args: Any?) {
        write(2, tag, AppUtils.formatMessage(message, *args))
    }

    /**
     * 记录 INFO 级别消息到默认标签。
     */
    @JvmStatic
    fun info(message: String?, vararg args: Any?) {
        // Calls write directly instead of infoTagged, with the same effect as infoTagged(null,
        // ...).
        write(2, null, AppUtils.formatMessage(message, *args))
    }

    /**
     * 使用指定标签记录 ERROR 级别消息。
     */
    @JvmStatic
    fun errorTagged(tag: LogTag?, message: String?, vararg args: Any?) {
        write(4, tag, AppUtils.formatMessage(message, *args))
    }

    /**
     * 记录 ERROR 级别消息到默认标签。
     */
    @JvmStatic
    fun errorMessage(message: String?, vararg args: Any?) {
        errorTagged(null, message, *args)
    }

    /**
     * 构建日志格式化文本（可选包含异常堆栈），然后以 ERROR 级别调用核心写入逻辑。
     */
    @JvmStatic
    fun logWith(tag: LogTag?, throwable: Throwable?, message: String?, vararg args: Any?) {
        // A non-empty message is formatted and followed by a fixed separator and then the trace.
        // If both are empty, an empty string is still written at level 4.
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(message)) {
            builder.append(AppUtils.formatMessage(message, *args))
                .append(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d234.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee2).toChar()))
        }
        if (throwable != null) {
            builder.append(Log.getStackTraceString(throwable))
        }
        write(4, tag, builder.toString())
    }

    /**
     * Throws IllegalStateException through check when configure has not stored a config.
     */
    private fun checkInitialized() {
        check(config != null) {
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756da).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar())
        }
    }

    /**
     * 写入二进制数据到 SharedPreferences。
     */
    private fun putBytes(key: String, value: ByteArray) {
        // Bytes are stored as hex, so a 16-byte value becomes 32 characters. commit writes
        // synchronously, so the key is stored before initCipher runs.
        preferences.edit()
            .putString(key, HexUtils.toHex(value))
            .commit()
    }

    /**
     * 从 SharedPreferences 读取字节数据， 不存在时返回 null。
     */
    private fun loadBytes(key: String): ByteArray? {
        // Returns null when the key is absent, and otherwise decodes the hex text back to the
        // original bytes.
        val encoded = preferences.getString(key, null)
        return encoded?.let { HexUtils.toBytes(it) }
    }

    /**
     * 使用 Context 打开安全偏好存储。
     */
    @JvmStatic
    @Throws(IOException::class, GeneralSecurityException::class)
    private fun open(): SharedPreferences {
        // Opens the store with the configured context and two fixed strings. Any IOException or
        // GeneralSecurityException it throws passes through configure to the caller.
        return SecurePreferences.open(
            config!!.builder.appContext,
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d268.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()),
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756cc).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756b1).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar())
        )
    }

    /**
     * 核心写入逻辑：判断是否启用、按级别过滤、格式化内容、选择文件并交给加密日志写入。
     */
    fun write(level: Int, tag: LogTag?, message: String?) {
        // 1. 检查日志是否启用
        if (!enabled) return

        // 2. 处理标签，允许 tag 为 null，使用默认标签
        val t = tag?.toString()
        // Runs after the enabled check, so a disabled logger returns silently even when no config
        // has been set.
        checkInitialized()
        // The configuration is read once and its logLevel is the minimum: with logLevel 2, levels
        // 0 and 1 return early and levels 2 to 4 continue.
        val cfg = config!!

        // 3. 日志级别过滤
        if (level < cfg.builder.logLevel) return

        // 4. 标签处理，tag 为空时使用默认标签
        val tagValue = if (TextUtils.isEmpty(t)) cfg.builder.tag else t

        // 5. 文件日志写入
        if (cfg.builder.enabled) {
            // One timestamp feeds both the file name and the line, so each line goes into the file
            // named for its own time.
            val timestamp = System.currentTimeMillis()
            val fileName = cfg.builder.formatter!!.formatDate(timestamp)
            // 使用 FileStore 格式化日志内容
            val formatted = cfg.builder.formatter!!.formatLine(timestamp, LogLevels.labels[level], tagValue, message)
            // Only level 4 asks the logger to flush at once, and lower levels are left to the
            // queue.
            val flushNow = (level == 4)
            try {
                // The configured tag, not tagValue, is passed as the file-level tag, while
                // tagValue appears only inside the formatted line.
                EncryptedFileLogger.getInstance().enqueue(
                    cfg.builder.appContext,
                    fileName,
                    cfg.builder.tag,
                    formatted,
                    cfg.builder.limitType,
                    cfg.builder.maxCount,
                    cfg.builder.maxTotalSize,
                    flushNow,
                    sink
                )
            } catch (e: GeneralSecurityException) {
                // Security and I/O failures are printed and swallowed, so a failed write never
                // reaches the caller.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 启用时最多等待 3 秒让待处理的加密日志完成（超时则轮转日志），然后读取加密目录并返回结果。
     */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context): KeyStoreSettings {
        // Refuses the main thread because the wait below can block for up to three seconds.
        if (AppUtils.isMainThread()) {
            throw IllegalStateException(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e05).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d243.toInt()).toChar()))
        }

        val encryptedLogger = EncryptedFileLogger.getInstance()
        // Waits for pending writes only while logging is enabled, and otherwise lists the
        // directory straight away.
        if (enabled) {
            val pending = encryptedLogger.beginPending()
            try {
                // await returns false after 3000 ms without completion, and in that case the logs
                // are rotated.
                val done = pending.await(3000L, TimeUnit.MILLISECONDS)
                if (!done) {
                    encryptedLogger.rotateLogs(context)
                }
            } catch (e: InterruptedException) {
                // An interruption is logged at debug level and the method goes on to list the
                // directory without rotating.
                logger.debug(e.toString())
            }
        }

        // The path comes from the configured context rather than the context argument, which is
        // used only for rotateLogs. It needs configure to have run.
        val target = config!!.builder.appContext.filesDir.toString() +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eed).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756f6).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar())
        val result = AppUtils.listDirectory(target)
        // Pending state is cleared only after the listing has been read, and @Synchronized keeps
        // concurrent initialize calls from overlapping.
        encryptedLogger.clearPending()
        return result
    }
}
