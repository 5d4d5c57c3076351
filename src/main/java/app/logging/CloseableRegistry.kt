package app.logging

import java.io.Closeable

/** What useClosable hands its block; nothing registers with it yet, so closing it closes nothing. */
class CloseableRegistry : Closeable {
    override fun close() {
    }
}
