/*
 * Chooses which of the given names to keep, using an index and a list of listed positions read
 * from a JSON object. filteredNames first checks the stored index. Zero keeps every name, while a
 * missing index or one equal to source.count() yields none. Any other index reads the array,
 * collects each entry's position and keeps only the names whose position is absent from it.
 */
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
        // A missing key or a non-integer value throws JSONException, which maps to -1, so both
        // cases lead to the empty result below.
        return try {
            json.getInt(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75648).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()))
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
                // If the array or any entry lacks its key, the exception is swallowed before the
                // keeping loop runs, so the result is empty.
                try {
                    val indexes: JSONArray = json.getJSONArray(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699771.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756f9).toChar(),
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()))
                    for (i in 0 until indexes.length()) {
                        // Each entry is turned back into text and parsed again, so it must itself
                        // be a JSON object.
                        val current = JSONObject(indexes.get(i).toString()).getInt(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ba.toInt()).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e66).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()))
                        done = done.plus(current)
                    }
                    // Example: with names [a, b, c] and listed positions 0 and 2, only b is kept.
                    // Listed positions outside the names' range have no effect.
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
