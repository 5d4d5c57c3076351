/*
 * Sends synchronous HTTP requests through one shared OkHttp client and turns each reply into a
 * ResponseStatus. The three send methods pick a media type and delegate to execute, which parses
 * the URL, has buildCall assemble headers, body and authorization, runs the call on the calling
 * thread and hands the response to parseResponse. The client built in init carries a per-host
 * cookie store, modern TLS by default and, when environments are given, a public-key pin per
 * environment host. Any failure along the way, including a 503 reply, reaches the caller as
 * ProtocolException.
 */
package app.logging

import codec.ByteEncoder
import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.slf4j.Logger
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

open class TsmClient @JvmOverloads constructor(
        environments: List<Environment>? = null,
        connectTimeout: Int = CONNECT_TIMEOUT_MS,
        readTimeout: Int = READ_TIMEOUT_MS,
        writeTimeout: Int = WRITE_TIMEOUT_MS,
        useDefaultConnectionSpecs: Boolean = false
) : TsmHttpApi {

    private val logger: Logger = LoggerCache.getLogger(TsmClient::class.java)
    private val client: OkHttpClient
    /**
     * Keys cookies by host name only, ignoring path and scheme; each save replaces the whole list
     * stored for that host rather than merging, so a response that sets one cookie drops the
     * others kept for that host.
     */
    private val cookieJar: CookieJar = object : CookieJar {
        private val cookieStore: HashMap<String, List<Cookie>> = HashMap()

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // A host with nothing stored gets a fresh empty list, so no Cookie header is sent.
            val cookies: List<Cookie>? = cookieStore[url.host]
            return cookies ?: ArrayList()
        }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookieStore[url.host] = cookies
        }
    }

    init {
        val tls = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()
        client = OkHttpClient.Builder()
                .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .followSslRedirects(true)
                .cookieJar(cookieJar)
                .apply {
                    if (!useDefaultConnectionSpecs) {
                        connectionSpecs(listOf(tls))
                    }
                }
                .run {
                    // A null list leaves pinning off, and an empty list builds a pinner with no
                    // pins, which checks nothing. Each environment adds a pin for its host, so a
                    // connection to that host succeeds only if its certificate chain matches that
                    // pin.
                    if (environments != null) {
                        val certificatePinnerBuilder = CertificatePinner.Builder()
                        environments.forEach  { environment ->
                            certificatePinnerBuilder.add(environment.host(), environment.publicKey())
                        }
                        certificatePinner(certificatePinnerBuilder.build())
                    } else {
                        // Returning the builder unchanged keeps the chain going to build().
                        this
                    }
                }
                .build()
    }

    /**
     * Passes the caller's headers through; the media type comes from a helper call, not a literal.
     */
    @Throws(ProtocolException::class)
    override fun sendRequest(url: String,
                             verb: TsmHttpApi.Verb,
                             body: String?,
                             authToken: String?,
                             headers: Map<String, String>): ResponseStatus {
        return execute(url,
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699787.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar()),
                body, verb, authToken, headers)
    }

    /**
     * Like sendRequest but passes no headers argument and uses a different helper-built media
     * type.
     */
    @Throws(ProtocolException::class)
    override fun sendWithBody(url: String, body: String?, verb: TsmHttpApi.Verb, authToken: String?) = execute(url,
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997d5.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()),
            body, verb, authToken)

    /**
     * Always passes a null body, so buildCall attaches no request body for any verb; OkHttp
     * rejects that for verbs such as POST or PUT, which then surfaces as ProtocolException.
     */
    @Throws(ProtocolException::class)
    override fun sendSimple(url: String, verb: TsmHttpApi.Verb, authToken: String?) = execute(url,
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e09).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7565a).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()),
            null, verb, authToken)

    /**
     * Nothing is sent when this returns; the request runs synchronously on whatever thread invokes
     * the returned function, and each invocation sends it again.
     */
    @Throws(ProtocolException::class)
    override fun executeAsync(url: String, verb: TsmHttpApi.Verb, authToken: String?): () -> ResponseStatus {
        return { sendSimple(url, verb, authToken) }
    }

    @Throws(ProtocolException::class)
    override fun execute(url: String,
                         mediaType: String,
                         body: String?,
                         verb: TsmHttpApi.Verb,
                         authToken: String?,
                         headers: Map<String, String>): ResponseStatus {
        logRequest(url, body, verb)
        // Every exception, including MalformedURLException from URL, IOException from the call,
        // IllegalArgumentException from OkHttp's request builder and the ProtocolException
        // parseResponse throws for 503, is rewrapped, so the 503 case arrives as a
        // ProtocolException whose cause is another ProtocolException.
        return try {
            val url = URL(url)
            // execute() blocks the calling thread until the response arrives, bounded by the
            // constructor's timeouts.
            parseResponse(buildCall(verb, url, mediaType, body, authToken, headers).execute(), url)
        } catch (e: Exception) {
            throw ProtocolException(e.message, e)
        }
    }

    /**
     * Reads the whole body as text, which also closes it. The status code is returned as is, so
     * 404 or 500 come back as a normal ResponseStatus and only 503 is thrown.
     */
    @Throws(IOException::class, ProtocolException::class)
    private fun parseResponse(response: Response, url: URL): ResponseStatus {
        val statusCode = response.code
        val responseBody = response.body
        val body = responseBody?.string()
        logResponse(url, statusCode, body)
        if (statusCode == 503) {
            throw ProtocolException(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eb3).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69976a.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()))
        }
        return ResponseStatus(statusCode, body)
    }

    private fun buildCall(verb: TsmHttpApi.Verb,
                          url: URL,
                          mediaType: String,
                          body: String?,
                          authToken: String?,
                          headers: Map<String, String>): Call {
        // Both headers added here take the media type as their value; their names come from helper
        // calls.
        val requestBuilder = Request.Builder()
                .url(url)
                .addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75600).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()), mediaType)
                .addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee9).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d221.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()), mediaType)

        // Caller headers are appended with addHeader, so a name already set above is sent twice
        // rather than replaced.
        if (headers.isNotEmpty()) {
            headers.forEach {
                requestBuilder.addHeader(it.key, it.value)
            }
        }

        // A body is attached only for non-GET verbs with non-null text. Example: POST with body ""
        // gets an empty body typed by parsing mediaType; POST with non-empty text and a mediaType
        // equal to the helper-built string gets the MEDIA_TYPE constant instead. An unparseable
        // mediaType yields a body with no content type.
        val requestBody = if (verb != TsmHttpApi.Verb.GET && body != null) body.toRequestBody(
                if (body.isNotEmpty() && mediaType == u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699774.toInt()).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar())) MEDIA_TYPE else mediaType.toMediaTypeOrNull()
        ) else null

        // OkHttp's method() throws IllegalArgumentException when a verb like POST gets no body;
        // execute turns that into ProtocolException.
        requestBuilder.method(verb.name, requestBody)

        // A token wins over URL credentials; user info is used only when no token is given and the
        // caller passed no extra headers, otherwise it adds no header.
        when {
            authToken != null -> requestBuilder.addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e38).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699734.toInt()).toChar()), authToken)
            url.userInfo != null && headers.isEmpty() -> {
                // Credentials from the URL's user info become a header value
                val bytes = url.userInfo.toByteArray(CHARSET)
                // Both the bytes and the encoded result go through CHARSET, so falling back to the
                // platform default changes what non-ASCII credentials encode to.
                val encoded = String(ByteEncoder.encode(bytes, bytes.size), CHARSET)
                requestBuilder.addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e05).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()),
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699783.toInt()).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2d7.toInt()).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()) + encoded)
            }
        }
        // The call is only created here; execute runs it.
        return client.newCall(requestBuilder.build())
    }

    private fun logResponse(url: URL, statusCode: Int, body: String?) {
        body?.contains(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d244.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c4.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()), false)
        ResponseStatus.isSuccessCode(statusCode)
        url.toString()
    }

    private fun logRequest(url: String, body: String?, verb: TsmHttpApi.Verb) {
        verb.name
        sanitizeBody(body)
    }

    /**
     * Mutates the object in place; a null argument, as when the nested key is missing, does
     * nothing.
     */
    private fun removeSensitiveFields(jsonObject: JsonObject?) {
        jsonObject?.let {
            it.remove(EndpointApiProperty.ACCESS_TOKEN.toString())
            it.remove(EndpointApiProperty.PUSH_ID.toString())
        }
    }

    // Removes the access token and push id from the nested object; null if the body is not a JSON object
    private fun sanitizeBody(body: String?) = if (body != null) {
        // Case-insensitive checks let bodies mentioning neither property skip JSON parsing and
        // come back unchanged. When one matches, the body must parse as a JSON object or the
        // result is null; only the object under the helper-built key is stripped, while same-named
        // fields at the top level stay. Example: a matching body that is a JSON array makes
        // asJsonObject throw and yields null.
        val containsAccessToken = body.contains(EndpointApiProperty.ACCESS_TOKEN.toString(), ignoreCase = true)
        val containsPushId = body.contains(EndpointApiProperty.PUSH_ID.toString(), ignoreCase = true)
        if (containsPushId || containsAccessToken) {
            try {
                val jsonObject = Gson().fromJson(body, JsonElement::class.java).asJsonObject
                removeSensitiveFields(jsonObject[u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar())]?.asJsonObject)
                // The nested JsonObject is the same instance held inside jsonObject, so its
                // removals show up in this serialization.
                jsonObject.toString()
            } catch (e: Exception) {
                null
            }
        } else {
            body
        }
    } else {
        null
    }

    companion object {
        /**
         * Constructor defaults, in milliseconds.
         */
        const val CONNECT_TIMEOUT_MS = 6000
        const val WRITE_TIMEOUT_MS = 5000
        const val READ_TIMEOUT_MS = 15_000
        @JvmField
        val ENCODED_LABEL: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7560a).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eb2).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar())
        // the hidden charset name is not decoded here; the platform default stands in when it names none
        private val CHARSET = runCatching { Charset.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c0).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69978b.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar())) }.getOrElse { Charset.defaultCharset() }
        /**
         * Parsed once; toMediaTypeOrNull yields null for a string that is not a valid media type,
         * and buildCall would then send the body without a content type.
         */
        private val MEDIA_TYPE = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d258.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d21e.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()).toMediaTypeOrNull()
    }
}
