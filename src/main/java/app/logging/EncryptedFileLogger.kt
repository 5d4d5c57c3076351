/*
 * Encrypts each queued entry's tag with one shared cipher and appends it, Base64-encoded, to log
 * files under the app's files directory from a single background thread. Callers take the
 * singleton and call initCipher first, because entries are dropped until both cipher and key
 * exist. enqueue then starts the WriterThread lazily and hands it LogConfig items, and the thread
 * keeps one PrintWriter open across bursts of entries. After two idle seconds the writer is closed
 * and old files are pruned by count or total size. The volatile pending flag plus a CountDownLatch
 * coordinate copying a legacy directory and let a waiting caller learn when that copy is done.
 */
package app.logging

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.util.Comparator
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets
import app.log.AppUtils

/**
 * One instance is shared through Instances and getInstance, so all state below belongs to that
 * single logger and its single writer thread.
 */
class EncryptedFileLogger {

    /**
     * Holds the shared logger; it is created when this object is first accessed.
     */
    object Instances {
        val sharedLogger = EncryptedFileLogger()
    }

    /**
     * Written by callers and read by the writer thread between entries, hence volatile; when true
     * the thread copies legacy logs before the next write.
     */
    @Volatile
    private var pending = false

    /**
     * Unbounded FIFO between callers and the writer thread: enqueue offers at the tail and the
     * thread takes from the head, so offer never blocks or fails for capacity.
     */
    private val queue: BlockingQueue<LogConfig> = LinkedBlockingDeque()

    /**
     * Set once by startWriter; rotateLogs does nothing while it is still null.
     */
    private var writerThread: WriterThread? = null

    /**
     * Guards thread creation; the writer thread resets it to false when it dies so that a later
     * startWriter call can start a fresh thread.
     */
    @Volatile
    private var started = false

    /**
     * Created lazily by ensureLatch and counted down at the end of copyLegacyLogs, so
     * copyLegacyLogs requires beginPending to have run first.
     */
    @Volatile
    private var latch: CountDownLatch? = null

    /**
     * Initialized once by initCipher and reused for every entry; doFinal leaves it ready for the
     * next entry with the same key and IV.
     */
    private lateinit var cipher: Cipher

    /**
     * Raw secret-key bytes kept so that each new log file's header can carry them, encrypted by
     * AppUtils.encryptWithPublicKey.
     */
    private lateinit var key: ByteArray

    /**
     * Only fileName, tag, rotation mode, limits and the enabled flag reach the builder, and only
     * the tag is later encrypted and written; data is not placed in the config.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun enqueue(
        context: Context,
        fileName: String?,
        data: String?,
        tag: String?,
        rotationMode: Int,
        maxFiles: Int,
        maxSize: Long,
        enabled: Boolean,
        sink: Sink
    ) {
        // Called on every enqueue; after the first call it costs one volatile read, so the writer
        // always exists before an item is queued.
        startWriter(sink)
        // The built LogConfig carries the context needed later for paths; build throws
        // IllegalStateException if the context was never set.
        queue.offer(
            LogConfig.Builder()
                .withContext(context)
                .withFileName(fileName)
                .withTag(tag)
                .withRotationMode(rotationMode)
                .withMaxFiles(maxFiles)
                .withMaxSize(maxSize)
                .withEnabled(enabled)
                .build()
        )
    }

    fun setPending(value: Boolean) {
        pending = value
    }

    /**
     * Double-checked locking: the unsynchronized volatile read skips the lock on the common path,
     * and the second check inside the lock stops two racing callers from starting two threads.
     */
    fun startWriter(sink: Sink) {
        if (!started) {
            synchronized(this@EncryptedFileLogger) {
                if (!started) {
                    started = true
                    val thread = WriterThread(sink)
                    writerThread = thread
                    thread.start()
                }
            }
        }
    }

    /**
     * Runs pruning and the legacy copy on the caller's thread, not the writer thread; it is a
     * no-op until the writer has been started.
     */
    fun rotateLogs(context: Context) {
        val thread = writerThread ?: return
        thread.rotateIfNeeded()
        thread.copyLegacyLogs(context)
    }

    /**
     * Set-up happens only once: a later call returns immediately even with a different key or IV.
     * With a null iv the cipher is initialized without parameters, and the IV it produces is
     * passed to the callback together with a decoded string; with a given iv that exact IV is
     * reused.
     */
    fun initCipher(aesKey: ByteArray, iv: ByteArray?, callback: (String, ByteArray) -> Unit) {
        // Guard that makes initCipher idempotent; key and cipher stay as first set.
        if (::cipher.isInitialized) {
            return
        }
        key = aesKey
        val secretKey = SecretKeySpec(
            aesKey, 0, aesKey.size,
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
            )
        )
        // The transformation name is decoded at runtime, and getInstance throws
        // GeneralSecurityException if no provider supports it.
        cipher = Cipher.getInstance(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ff.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
            )
        )

        // No IV supplied: initialization is in encrypt mode, and the IV it produces is read back
        // in the next steps.
        if (iv == null) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val marker = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699721.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d23e.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699734.toInt()).toChar()
            )
            // Read after init so the callback receives the IV actually in use, which the file
            // header also records later.
            val parameterSpec = cipher.iv
            callback(marker, parameterSpec)
        } else {
            // Supplied IV: the same IV is used for every entry written with this cipher.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
    }

    fun clearPending() {
        pending = false
    }

    fun isPending(): Boolean = pending

    /**
     * Synchronized so that setting the flag and creating or reusing the latch happen together for
     * concurrent callers; callers can await the returned latch until copyLegacyLogs counts it
     * down.
     */
    @Synchronized
    fun beginPending(): CountDownLatch {
        pending = true
        return ensureLatch()
    }

    /**
     * Returns the current latch while it is still open and creates a fresh one once it has fired.
     */
    private fun ensureLatch(): CountDownLatch {
        val existing = latch
        // Example: after copyLegacyLogs counts down, count is 0, so the next beginPending gets a
        // new latch of count 1 instead of one that has already fired.
        if (existing == null || existing.count < 1L) {
            val newLatch = CountDownLatch(1)
            latch = newLatch
            return newLatch
        }
        return existing
    }

    /**
     * Immutable snapshot of one write request, copied from the builder; the enabled flag is not
     * copied.
     */
    class LogConfig(builder: Builder) {
        val context: Context = builder.context
        val fileName: String? = builder.fileName
        val tag: String? = builder.tag
        val rotationMode: Int = builder.rotationMode
        val maxFiles: Int = builder.maxFiles
        var maxSize: Long = builder.maxSize

        /**
         * Fluent builder; every with method returns the same builder so calls can be chained in
         * any order, and only the context is required.
         */
        class Builder {
            lateinit var context: Context
            var fileName: String? = null
            var tag: String? = null
            var rotationMode = 0
            var enabled = false
            var maxFiles = 0
            var maxSize = 0L

            fun withContext(ctx: Context): Builder {
                context = ctx
                return this
            }

            fun withFileName(name: String?): Builder {
                fileName = name
                return this
            }

            fun withTag(value: String?): Builder {
                tag = value
                return this
            }

            fun withRotationMode(mode: Int): Builder {
                rotationMode = mode
                return this
            }

            fun withEnabled(state: Boolean): Builder {
                enabled = state
                return this
            }

            fun withMaxFiles(max: Int): Builder {
                maxFiles = max
                return this
            }

            fun withMaxSize(max: Long): Builder {
                maxSize = max
                return this
            }

            /**
             * Context is lateinit, so this check turns a missing withContext call into an
             * IllegalStateException rather than an uninitialized-property error later.
             */
            fun build(): LogConfig {
                if (!::context.isInitialized) {
                    throw IllegalStateException(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d274.toInt()).toChar(),
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
                        )
                    )
                }
                return LogConfig(this)
            }
        }
    }

    /**
     * Inner class, so it reads the outer queue, cipher, key, latch and pending flag directly.
     * Everything below runs on this thread except what rotateLogs calls from outside.
     */
    inner class WriterThread(private val sink: Sink) : Thread() {
        /**
         * These rotation fields mirror the most recent config applied by applyConfig and are read
         * by rotateIfNeeded.
         */
        private var maxSize: Long = 0
        /**
         * Absolute path of the file the writer currently appends to; empty until the first file is
         * opened, which disables rotation.
         */
        private var filePath: String? = null
        private var writer: PrintWriter? = null
        private var maxFiles: Int = 0
        private var rotationMode: Int = 0
        /**
         * Monitor held by run for the thread's whole life.
         */
        private val lock = Any()

        /**
         * Writes one entry, reusing the open writer when the target path matches filePath and
         * otherwise closing it and opening a new one.
         */
        @Synchronized
        private fun writeEntry(config: LogConfig, responder: Sink) {
            // An empty file name is a caller error and throws, with the name appended to the
            // message and a closing bracket.
            if (TextUtils.isEmpty(config.fileName)) {
                throw IllegalStateException(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e7c).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
                    ) + config.fileName + ']'
                )
            }
            // An entry with no tag has nothing to encrypt and is dropped silently.
            if (TextUtils.isEmpty(config.tag)) return

            val context = config.context
            val logsDir = File(
                context.filesDir.toString() + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eca).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()
                )
            )
            // If the logs directory cannot be ensured, the entry is dropped without error.
            if (!AppUtils.ensureDirectory(logsDir)) return

            val target = File(logsDir.absolutePath, config.fileName)
            val targetPath = target.absolutePath

            // Fast path: the same target as the open file. openWriter may set filePath to a reused
            // older file, so a different target name makes the paths differ and forces a reopen
            // for every entry.
            if (writer != null && targetPath == filePath) {
                try {
                    writer!!.write(
                        Base64.encodeToString(
                            cipher.doFinal(config.tag?.toByteArray(Charsets.UTF_8)),
                            Base64.NO_WRAP
                        )
                    )
                    // A decoded separator follows each encrypted record.
                    writer!!.write(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75676).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                        )
                    )
                    // Returns on success; on IOException the trace is printed and the entry is
                    // lost.
                    return
                } catch (error: IOException) {
                    error.printStackTrace()
                }
            } else {
                // Target changed or no writer is open: the old stream is closed first so buffered
                // data is flushed before another file is opened.
                closeWriter()
                AppUtils.ensureDirectory(target)
                try {
                    // Without a cipher and key nothing is opened or written, so entries queued
                    // before initCipher are discarded.
                    if (this@EncryptedFileLogger::cipher.isInitialized && this@EncryptedFileLogger::key.isInitialized) {
                        writer = openWriter(target, config.context, responder)
                        writer!!.write(
                            Base64.encodeToString(
                                cipher.doFinal(config.tag?.toByteArray(Charsets.UTF_8)),
                                Base64.NO_WRAP
                            )
                        )
                        writer!!.write(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                "",
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997f6.toInt()).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d258.toInt()).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee7).toChar()
                            )
                        )
                    }
                } catch (error: IOException) {
                    error.printStackTrace()
                } catch (error: GeneralSecurityException) {
                    error.printStackTrace()
                }
            }
        }

        /**
         * Runs after each write, so rotation at idle time uses the limits from the last entry
         * handled.
         */
        private fun applyConfig(config: LogConfig) {
            rotationMode = config.rotationMode
            maxFiles = config.maxFiles
            maxSize = config.maxSize
        }

        /**
         * Closing flushes the buffered stream; the field is cleared so the next writeEntry opens a
         * new writer.
         */
        private fun closeWriter() {
            writer?.let {
                try {
                    it.close()
                } catch (ignored: IOException) {
                }
                writer = null
            }
        }

        /**
         * Deletes the oldest files in the current file's directory until their combined length is
         * at most limit; a non-positive limit throws with the value in the message.
         */
        private fun trimToSize(limit: Long) {
            if (limit <= 0L) {
                throw IllegalStateException(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e56).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e3).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
                    ) + limit
                )
            }

            // The directory scanned is the parent of filePath, so every file in it counts toward
            // the total.
            val file = File(filePath)
            val parent = file.parentFile ?: return
            val files = parent.listFiles() ?: return

            // Example: files of 4, 4 and 4 MB with a 10 MB limit total 12 MB, so trimming
            // continues below.
            var total = 0L
            for (item in files) {
                total += item.length()
            }
            if (total <= limit) return

            // Oldest files are deleted first
            files.sortWith(getFileComparator())
            // Continuing the example, deleting the oldest 4 MB file brings the total to 8 MB and
            // stops the loop; a file that fails to delete leaves the total unchanged, and the next
            // oldest is tried.
            for (candidate in files) {
                val size = candidate.length()
                if (candidate.delete()) {
                    total -= size
                    if (total <= limit) break
                }
            }
        }

        /**
         * Keeps at most limit files in the current file's directory by deleting the oldest; a
         * non-positive limit throws.
         */
        private fun trimToCount(limit: Int) {
            if (limit <= 0) {
                throw IllegalStateException(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d257.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c9.toInt()).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
                    ) + limit
                )
            }

            val parent = File(filePath).parentFile ?: return
            val files = parent.listFiles() ?: return
            // Nothing to do when the directory already holds limit files or fewer.
            if (files.size <= limit) return

            files.sortWith(getFileComparator())
            // Example: 7 files with a limit of 5 gives 2, so the two oldest are deleted; failed
            // deletions are not retried, so more than limit files can remain.
            val removable = files.size - limit
            for (index in 0 until removable) {
                files[index].delete()
            }
        }

        /**
         * Opens the stream that writeEntry appends to and sets filePath to the file actually
         * chosen; responder.beforeOpen runs first on every call.
         */
        @Synchronized
        private fun openWriter(target: File, context: Context, responder: Sink): PrintWriter {
            responder.beforeOpen()
            // The newest file is reused while it stays within 5 MB
            val latest = findLatestFile(context)
            // 5242880 is 5 × 1024 × 1024 bytes; a newest file at or under that size is appended to
            // instead of the requested target.
            if (latest != null && latest.exists() && latest.length() <= 5242880L) {
                // filePath now names the reused file, not the target, which is why writeEntry
                // compares against filePath.
                filePath = latest.absolutePath
                return PrintWriter(BufferedOutputStream(FileOutputStream(latest, true)))
            }

            // A new file starts with a header carrying the encrypted key and IV
            val printer = PrintWriter(BufferedOutputStream(FileOutputStream(target, true)))
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
                )
            )
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997bb.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()
                )
            )
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c6.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
                )
            )
            // Key bytes written between decoded delimiters, in the encoded form that
            // AppUtils.encryptWithPublicKey returns.
            printer.write(AppUtils.encryptWithPublicKey(key))
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d28f.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d243.toInt()).toChar()
                )
            )
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ef).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
                )
            )
            // The current cipher IV is written the same way, so a new file records both values
            // needed for its records.
            printer.write(AppUtils.encryptWithPublicKey(cipher.iv))
            printer.write(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e4b).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                )
            )
            // Only reached for a new file; the header is still buffered in the returned writer
            // until it is flushed or closed.
            filePath = target.absolutePath
            return printer
        }

        /**
         * Returns the most recently modified entry of a directory under filesDir, or null if it
         * cannot be listed or is empty.
         */
        private fun findLatestFile(context: Context): File? {
            val dir = File(
                context.filesDir.toString() + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ad).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()
                )
            )
            val files = dir.listFiles() ?: return null
            files.sortWith(getFileComparator())
            // The comparator sorts in ascending order, so the last element is the newest.
            return if (files.isNotEmpty()) files[files.size - 1] else null
        }

        /**
         * Blocks for the first entry, drains entries that follow within two seconds, then closes
         * and prunes, and repeats; the thread is meant to run until interrupted or killed by an
         * uncaught exception.
         */
        override fun run() {
            super.run()
            synchronized(lock) {
                // If an exception escapes the loop, this handler prints it and clears started so
                // that the next enqueue starts a replacement thread.
                Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, throwable ->
                    throwable.printStackTrace()
                    this@EncryptedFileLogger.started = false
                }
                try {
                    while (true) {
                        // take blocks with no timeout, so an idle logger holds no open file.
                        val item = queue.take()
                        writeEntry(item, sink)
                        applyConfig(item)
                        // Keeps the writer open while entries arrive within two seconds of each other
                        while (true) {
                            // A null result after two idle seconds ends the burst.
                            val next = queue.poll(2L, TimeUnit.SECONDS) ?: break
                            // A pending request closes the current file and prunes before the
                            // legacy copy, using the context of the entry just received.
                            if (isPending()) {
                                closeWriter()
                                rotateIfNeeded()
                                copyLegacyLogs(next.context)
                            }
                            writeEntry(next, sink)
                            applyConfig(next)
                        }
                        // The burst is over: flush and release the file, then apply rotation with
                        // the last config's limits.
                        closeWriter()
                        rotateIfNeeded()
                    }
                } catch (error: InterruptedException) {
                    error.printStackTrace()
                    this@EncryptedFileLogger.started = false
                }
            }
        }

        /**
         * Rotation mode 1 trims by file count and mode 2 by total size; any other value keeps all
         * files. Skipped while no file has been opened.
         */
        fun rotateIfNeeded() {
            if (TextUtils.isEmpty(filePath)) return
            when (rotationMode) {
                1 -> trimToCount(maxFiles)
                2 -> trimToSize(maxSize)
            }
        }

        /**
         * Copies files from a legacy directory into a sibling directory when a reflective check on
         * it is true, then releases the latch and clears pending. Exceptions from the reflective
         * calls are rethrown unwrapped.
         */
        fun copyLegacyLogs(context: Context) {
            val legacyDir = File(
                context.filesDir.toString() + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69971e.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
                )
            )
            // Listed before any check; it is iterated only if the first check passes.
            val children = legacyDir.listFiles()
            // File queries are made through reflection
            val legacyDirCheck = Class.forName(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d21f.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69979d.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar()
                )
            ).getMethod(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e56).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                )
            )
            // Reflection wraps exceptions in InvocationTargetException; the cause is rethrown so
            // callers see the original exception.
            val legacyDirResult = try {
                legacyDirCheck.invoke(legacyDir) as Boolean
            } catch (error: InvocationTargetException) {
                throw error.cause!!
            }

            // Only when the check on the legacy directory is true is a destination prepared and
            // the files copied.
            if (legacyDirResult) {
                val newDir = File(
                    legacyDir.parent + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e2f).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                    )
                )
                // An existing destination is either deleted through AppUtils.deleteOrThrow or
                // created with mkdirs, depending on the second reflective check.
                if (newDir.exists()) {
                    val newDirCheck = Class.forName(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7561f).toChar(),
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()
                        )
                    ).getMethod(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699723.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()
                        )
                    )
                    val newDirResult = try {
                        newDirCheck.invoke(newDir) as Boolean
                    } catch (error: InvocationTargetException) {
                        throw error.cause!!
                    }

                    // deleteOrThrow is expected to throw if the deletion fails, which ends the
                    // copy before any file is written.
                    if (newDirResult) {
                        AppUtils.deleteOrThrow(newDir)
                    } else {
                        newDir.mkdirs()
                    }
                } else {
                    newDir.mkdirs()
                }

                // Each child is checked on its own, and the copy keeps the child's file name
                // inside the destination directory.
                for (child in children) {
                    val childCheck = Class.forName(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75674).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()
                        )
                    ).getMethod(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                            "",
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e43).toChar(),
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e22).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                        )
                    )
                    val childResult = try {
                        childCheck.invoke(child) as Boolean
                    } catch (error: InvocationTargetException) {
                        throw error.cause!!
                    }

                    // Children for which the check is true are skipped rather than copied.
                    if (childResult) continue
                    try {
                        val input = FileInputStream(child)
                        val output = FileOutputStream(File(newDir.absoluteFile, child.name))
                        val buffer = ByteArray(1024)
                        var length: Int
                        // Copies in 1024-byte chunks; read returns -1 at end of file, which ends
                        // the loop.
                        while (true) {
                            length = input.read(buffer)
                            if (length <= 0) break
                            output.write(buffer, 0, length)
                        }
                        input.close()
                        output.close()
                    } catch (error: FileNotFoundException) {
                        error.printStackTrace()
                    } catch (error: IOException) {
                        error.printStackTrace()
                    }
                }
            }

            // Wakes threads waiting on the latch from beginPending; this needs that latch to
            // exist, and it runs whether or not anything was copied.
            latch!!.countDown()
            setPending(false)
        }
    }

    companion object {
        /**
         * Orders files by last-modified time, oldest first; for example times 100 and 200 compare
         * as -1, and equal times count as equal.
         */
        private val fileComparator: Comparator<File> = Comparator { left, right ->
            val leftModified = left.lastModified()
            val rightModified = right.lastModified()
            when {
                leftModified < rightModified -> -1
                leftModified == rightModified -> 0
                else -> 1
            }
        }

        /**
         * Shared by trimming and findLatestFile, so both agree on which file is oldest and which
         * is newest.
         */
        fun getFileComparator(): Comparator<File> = fileComparator

        /**
         * JvmStatic lets Java callers use a static getInstance and still receive the same instance
         * held by Instances.
         */
        @JvmStatic
        fun getInstance(): EncryptedFileLogger = Instances.sharedLogger
    }

}
