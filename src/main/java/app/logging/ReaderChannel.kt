package app.logging

import java.io.Closeable

/**
 * The channel a reader's session runs its APDUs over; each reader connection takes its own [duplicate],
 * opens it ([getAtr]) and closes it when the connection ends.
 */
interface ReaderChannel : SecureElementChannel2, Closeable {
    fun duplicate(): ReaderChannel
}
