/*
 * Sends HTTP requests through one OkHttp client, built at construction with fixed timeouts,
 * redirect following and connection retry. The public override parses the URL, builds a call,
 * executes it synchronously and then reads the whole response into a ResponseStatus. Any exception
 * on that path is rethrown as ProtocolException. The lower-level fetch only builds the call, so a
 * caller can run or enqueue it.
 */
package app.logging

import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.Logger

internal class OkHttpFetcher(noProxy: Boolean = false) : Fetcher {
	private val logger: Logger = LoggerCache.getLogger(OkHttpFetcher::class.java)
	private val client: okhttp3.OkHttpClient

	init {
		// copy of the library's default connection spec
		val defaultSpec = okhttp3.ConnectionSpec.MODERN_TLS
		val connectionSpec = okhttp3.ConnectionSpec.Builder(defaultSpec).build()
		val builder = okhttp3.OkHttpClient.Builder().apply {
			connectTimeout(10000L, TimeUnit.MILLISECONDS)
			readTimeout(20000L, TimeUnit.MILLISECONDS)
			writeTimeout(10000L, TimeUnit.MILLISECONDS)
			followRedirects(true)
			followSslRedirects(true)
			retryOnConnectionFailure(true)
			// When noProxy is true no specs are set, so the client keeps OkHttp's default spec
			// list.
			if (!noProxy) {
				connectionSpecs(listOf(connectionSpec))
			}
		}
		client = builder.build()
	}

	@Throws(IOException::class, ProtocolException::class)
	private fun toResponse(response: okhttp3.Response, url: URL): ResponseStatus {
		val code: Int = response.code
		// string() reads the entire body into memory and closes it, so the body cannot be read
		// again; a missing body yields null.
		val body: String? = response.body?.string()
		this.logResponse(url, code, body)
		return ResponseStatus(code, body)
	}

	private fun logResponse(url: URL, code: Int, body: String?) {
		ResponseStatus.isSuccessCode(code)
	}

	fun fetch(method: Fetcher.HttpMethod, url: URL, body: String?, propertyMap: Map<String, String>): okhttp3.Call {
		val requestBuilder = okhttp3.Request.Builder().apply {
			url(url)
			// Two fixed headers are added first, each name and value assembled at runtime from
			// character codes.
			addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d26b.toInt()).toChar(), 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d295.toInt()).toChar(), 
					(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()), 
					u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", 
					(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e30).toChar(), 
					(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e82).toChar(), 
					(0x7f185ee2 xor u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D()).toChar()))
			addHeader(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d223.toInt()).toChar(), 
					(u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69970f.toInt()).toChar(), 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()), 
					u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", 
					(u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e39).toChar(), 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d23c.toInt()).toChar(), 
					(u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar()))
			// addHeader appends, so a map entry with the name of a fixed header adds a second
			// value instead of replacing the first.
			for ((key, value) in propertyMap) {
				addHeader(key, value)
			}
		}
		// GET requests carry no body; others get the given text or an empty body
		val bodyObj = if (method != Fetcher.HttpMethod.GET) {
			// OkHttp rejects POST-style methods without a body, so null or empty text becomes a
			// zero-length body with no content type.
			if (body.isNullOrEmpty()) {
				val empty = ByteArray(0)
				empty.toRequestBody(null, 0, 0)
			} else {
				body.toRequestBody(null)
			}
		} else {
			null
		}
		val request = requestBuilder.method(method.name, bodyObj).build()
		return client.newCall(request)
	}

	/**
	 * The parameter order differs from the overload: URL text first, method third. A malformed
	 * URL, an I/O failure or a timeout surfaces as ProtocolException, with the original exception
	 * as its cause.
	 */
	override fun fetch(url: String, body: String?, method: Fetcher.HttpMethod, propertyMap: Map<String, String>): ResponseStatus {
		return try {
			val url2 = URL(url)
			this.toResponse(fetch(method, url2, body, propertyMap).execute(), url2)
		} catch (e: Exception) {
			throw ProtocolException(e.message, e)
		}
	}
}
