package app.crypto2

import app.sds.SdsRecord
import kotlinx.coroutines.CoroutineScope

// Body of the async {} block: loads the entities for the captured index from the repository
class AsyncBlock(private val index: Int) {
    suspend fun runInScope(s: CoroutineScope): SdsRecord? = SecurePrefs.getRepository()?.loadEntities(index)

    companion object {
        @JvmField
        var table: ByteArray? = null

        // Builds a string from a start value plus the running deltas read from the table
        @JvmStatic
        fun decodeString(start: Int, lengthSeed: Int, offset: Int, out: Array<Any?>) {
            val tbl = table; val n = -1 + (1 - lengthSeed * 2); out[0] = String(ByteArray(1 - lengthSeed * 2).also { acc ->
                var result = start * 2 + 77; var idx = offset + 4; var ri = 0
                if (tbl == null) { result = n + idx }
                while (true) { idx++; acc[ri] = result.toByte(); if (ri == n) break; result += tbl!![idx]; ri += 1 }
            }.let { bytes -> CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() } })
        }

        @JvmStatic
        fun initTable() { table = byteArrayOf() }
        init { initTable() }
    }
}
