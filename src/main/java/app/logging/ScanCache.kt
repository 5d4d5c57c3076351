package app.logging

import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * The readers the central scan has seen, by address, built from their advertisements: the local name
 * (AD type 0x08/0x09) and the manufacturer-specific data (AD type 0xFF) as the optional scan response data.
 * One list for the process: the scan service's central controller fills it, the reader connection
 * controller lists it.
 */
class ScanCache {
    fun update(event: ScanEvent): Reader {
        var name = ""
        var data: ByteArray? = null
        val record = event.scanRecord() ?: ByteArray(0)
        var i = 0
        while (i < record.size) {
            val length = record[i].toInt() and 0xFF
            if (length == 0 || i + length >= record.size) break
            val type = record[i + 1].toInt() and 0xFF
            val value = record.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                0x08, 0x09 -> name = String(value, Charsets.UTF_8)
                0xFF -> data = value
            }
            i += length + 1
        }
        val reader = Reader(name, event.address(), event.rssi(), data, false, false)
        synchronized(readers) { readers[event.address()] = reader }
        return reader
    }

    fun readers(): List<Reader> = synchronized(readers) { ArrayList(readers.values) }

    fun clear() = synchronized(readers) { readers.clear() }

    private companion object {
        val readers = LinkedHashMap<String, Reader>()
    }
}
