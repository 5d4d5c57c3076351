package auth

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** Reads JSON (or a bare name, for an enum) into a type; no value throws. */
object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T =
        gson.fromJson(json, type) ?: throw JsonParseException("no ${type.simpleName} in $json")
}
