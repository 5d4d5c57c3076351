package app.logging

/** The SDK's HTTP transport to the key server (TSM): one call per request, answered with its status and body. */
interface TsmHttpApi {
    enum class Verb { GET, POST }

    @Throws(ProtocolException::class)
    fun sendRequest(url: String, verb: Verb, body: String?, authToken: String?, headers: Map<String, String>): ResponseStatus

    @Throws(ProtocolException::class)
    fun sendWithBody(url: String, body: String?, verb: Verb, authToken: String?): ResponseStatus

    @Throws(ProtocolException::class)
    fun sendSimple(url: String, verb: Verb, authToken: String?): ResponseStatus

    @Throws(ProtocolException::class)
    fun executeAsync(url: String, verb: Verb, authToken: String?): () -> ResponseStatus

    @Throws(ProtocolException::class)
    fun execute(url: String, mediaType: String, body: String?, verb: Verb, authToken: String?,
                headers: Map<String, String> = emptyMap()): ResponseStatus
}
