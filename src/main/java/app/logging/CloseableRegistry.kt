package app.logging

import java.io.Closeable

/** What useClosable hands its block: the closeables registered with it are closed, last first, when the block ends. */
class CloseableRegistry : Closeable {
    private val items = ArrayList<Closeable>()

    fun <T : Closeable> register(item: T): T = item.also { items.add(it) }

    override fun close() {
        for (item in items.asReversed()) item.close()
    }
}
