/*
 * Persists a JSON state object, named long counters and a random session id in one private
 * SharedPreferences file whose name ends with keyId, so each keyId gets its own file. The file is
 * opened lazily on first access, and a UUID is written then if none is stored, which getSessionId
 * relies on. Counters share the file with the state and the id and are told apart by a fixed key
 * prefix. Every write uses commit, which blocks until the change is on disk.
 */
package app.logging

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import app.logging.u3acu3c3u3acu3c3u3c3u3acu3ac
import app.logging.u3aeu3aeu3aeu3b4u3aeu3aeu3ae
import app.logging.u3aeu3aeu3b4u3aeu3aeu3aeu3ae
import app.logging.u3aeu3b4u3aeu3aeu3aeu3aeu3ae
import app.logging.u3aeu3b4u3b4u3aeu3aeu3aeu3ae
import java.util.UUID
import org.json.JSONObject

@SuppressLint("ApplySharedPref")
class PrefsKeyStore(private val appContext: Context, private val keyId: String) : CounterStorage {
    /**
     * Lazy, so the file is not opened and the id not created until some method first touches
     * storage.
     */
    private val prefs: SharedPreferences by lazy { openPrefs(appContext) }

    private val prefsFileName = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d263.toInt()).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()) + keyId
    private val jsonKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699719.toInt()).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar())
    private val longKeyPrefix = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c4.toInt()).toChar(),
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar())
    private val uuidKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c8).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar())

    private fun openPrefs(context: Context): SharedPreferences {
        val sp = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
        // Creates the store's id on first open
        if (sp.getString(uuidKey, null) == null) {
            // commit writes the new id synchronously before the prefs are handed back.
            sp.edit().putString(uuidKey, UUID.randomUUID().toString()).commit()
        }
        return sp
    }

    /**
     * Falls back to a fixed default string when nothing is stored; JSONObject throws if the stored
     * text is not a valid object.
     */
    override fun getState(): JSONObject
        = JSONObject(
            sharedPrefs.getString(
                jsonKey,
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ea0).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c4).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar())
            )!!
        )

    override fun setState(state: JSONObject) {
        sharedPrefs.edit().putString(jsonKey, state.toString()).commit()
    }

    override fun getCounters(): Map<String, Long>
        {
            val map: MutableMap<String, Long> = HashMap()
            // Only prefixed keys are counters, with the prefix stripped: the prefix followed by
            // rssi yields counter rssi. Parsing through toString fails if a non-numeric value sits
            // under such a key.
            for ((key, value) in sharedPrefs.all) {
                if (key.startsWith(longKeyPrefix)) {
                    val k = key.substring(longKeyPrefix.length)
                    map[k] = value.toString().toLong()
                }
            }
            return map
        }

    override fun putCounter(name: String, value: Long) {
        sharedPrefs.edit().putLong(longKeyPrefix + name, value).commit()
    }

    override fun removeCounter(name: String) {
        sharedPrefs.edit().remove(longKeyPrefix + name).commit()
    }

    /**
     * The `!!` relies on openPrefs having stored the id when the file was first opened.
     */
    override fun getSessionId(): String
        = sharedPrefs.getString(uuidKey, null)!!

    /**
     * Removes one top-level key from the stored state and rewrites the whole object; a missing key
     * still causes a rewrite of the unchanged state.
     */
    override fun removeSession(key: String) {
        val st = state
        st.remove(key)
        sharedPrefs.edit().putString(jsonKey, st.toString()).commit()
    }

    private val sharedPrefs: SharedPreferences
        get() = prefs
}
