package app.logging

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonNameFilter (
    private val names: Array<String>,
    private val json: JSONObject,
    private val source: IndexSource
) {

    // Index stored in the JSON, or -1 when it is missing
    private fun jsonIndex(): Int {
        return try {
            json.getInt(StringDecoder.decodeTwoKeys("",
                (CharMaskTable.tableMask() xor 0x75648).toChar(),
                (CharMaskHolder.holderMask() xor 0x7f185ee0).toChar()))
        } catch (e: JSONException) {
            -1
        }
    }

    // Names whose positions are not listed in the JSON array
    fun filteredNames(): Array<String> {
        return when (jsonIndex()) {
            0 -> names
            -1, source.count() -> arrayOf()
            else -> {
                var all = arrayOf<String>()
                var done = arrayOf<Int>()
                try {
                    val indexes: JSONArray = json.getJSONArray(StringDecoder.decodeThreeKeys("",
                            (CharMaskSource.sourceMask() xor 0x9c699771.toInt()).toChar(),
                            (CharMaskTable.tableMask() xor 0x756f9).toChar(),
                            (CharMaskStore.storeMask() xor 0xe746d24a.toInt()).toChar()))
                    for (i in 0 until indexes.length()) {
                        val current = JSONObject(indexes.get(i).toString()).getInt(
                            StringDecoder.decodeThreeKeys("",
                                (CharMaskStore.storeMask() xor 0xe746d2ba.toInt()).toChar(),
                                (CharMaskHolder.holderMask() xor 0x7f185e66).toChar(),
                                (CharMaskStore.storeMask() xor 0xe746d24f.toInt()).toChar()))
                        done = done.plus(current)
                    }
                    for ((index, name) in names.withIndex()) {
                        if (!done.contains(index)) {
                            all = all.plus(name)
                        }
                    }
                } catch (ignored: JSONException) { }
                all
            }
        }
    }
}
