package app.logging

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Events waiting for upload, kept by id in the app's preferences (one file per tracker id); the batch posted is
 * the JSON array of the queued events, its values their ids in the same order. */
@SuppressLint("ApplySharedPref")
class PageCache(context: Context, id: String) : ConfigLoader {
    private val prefs: SharedPreferences = context.getSharedPreferences(PageCache::class.java.name + id, Context.MODE_PRIVATE)

    @Synchronized
    override fun buildRequest(url: String): RequestSpec {
        val ids = prefs.all.keys.sorted()
        val events = JSONArray()
        for (id in ids) events.put(JSONObject(prefs.getString(id, null)!!))
        return RequestSpec(emptyList(), events.toString(), ids.toTypedArray())
    }

    @Synchronized
    override fun dispatch(names: Array<String>) {
        val editor = prefs.edit()
        for (name in names) editor.remove(name)
        editor.commit()
    }

    @Synchronized
    override fun expiryDelay(eventId: String?, event: JSONObject): Int {
        prefs.edit().putString(eventId, event.toString()).commit()
        return prefs.all.size
    }
}
