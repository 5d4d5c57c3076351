package com.selbevia.origo.network.apiendpoint

/**
 * One request to the Origo servers as ApiClient sends it: path under the server's base URL,
 * method, body with its content type, and headers. A request without body carries
 * [emptyBodyType] as content type.
 */
open class OrigoApiEndpoint(
    private val path: String,
    private val method: HttpMethod,
    private val body: String,
    private val contentType: String,
    private val headers: List<Pair<String, String>>?,
) {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    @JvmField
    val emptyBodyType = ""

    constructor(path: String, method: HttpMethod) : this(path, method, "", "", null)

    constructor(path: String, method: HttpMethod, headers: ArrayList<Pair<String, String>>) :
        this(path, method, "", "", headers)

    /** A JSON body (e.g. a provisioning request) with its headers. */
    @Suppress("UNCHECKED_CAST")
    constructor(path: String, method: HttpMethod, body: String, headers: ArrayList<*>) :
        this(path, method, body, JSON, headers as List<Pair<String, String>>)

    fun path(): String = path

    fun method(): HttpMethod = method

    fun body(): String = body

    fun contentType(): String = contentType

    fun headers(): List<Pair<String, String>>? = headers

    companion object {
        private const val JSON = "application/json; charset=utf-8"

        // Branch counters the obfuscated callers step.
        @JvmField
        var flowCounter = 0
        @JvmField
        var flowCounterNext = 0
    }
}
