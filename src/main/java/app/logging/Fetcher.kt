package app.logging

/** The SDK's HTTP transport: sends one request and hands back its status and body. */
interface Fetcher {
	enum class HttpMethod { GET, POST }

	@Throws(ProtocolException::class)
	fun fetch(url: String, body: String?, method: HttpMethod, propertyMap: Map<String, String>): ResponseStatus
}
