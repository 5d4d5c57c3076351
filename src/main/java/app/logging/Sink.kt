package app.logging

import android.content.Context

/** Where KeyCrypto's encrypted log files go: readied when logging is turned on and before a new file is opened. */
interface Sink {
    fun prepare()

    fun beforeOpen()
}

/** The sink of the app's own files directory, which holds the log folders. */
class FileSink(private val context: Context) : Sink {
    override fun prepare() {
        context.filesDir.mkdirs()
    }

    override fun beforeOpen() {
        prepare()
    }
}
