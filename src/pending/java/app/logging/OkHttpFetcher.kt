package app.logging

import app.net.ProxyUtils
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import org.slf4j.Logger

internal class OkHttpFetcher(noProxy: Boolean = false) : Fetcher {
	private val logger: Logger = LoggerFactory2.getLogger(OkHttpFetcher::class.java)
	private val client: m7.p_2

	init {
		// copy of the library's default connection spec
		val defaultSpec = okhttp3.e_2.a
		val connectionSpec = okhttp3.e_2(defaultSpec.a_5, defaultSpec.b_4, defaultSpec.a_6, defaultSpec.b_5)
		val builder = m7.p_2.a_2().apply {
			c(10000L, TimeUnit.MILLISECONDS)
			e(20000L, TimeUnit.MILLISECONDS)
			g(10000L, TimeUnit.MILLISECONDS)
			b_4 = true
			c = true
			a_17 = true
			if (!noProxy) {
				d(ProxyUtils.listOf(connectionSpec))
			}
		}
		client = m7.p_2(builder)
	}

	@Throws(IOException::class, ProtocolException::class)
	private fun toResponse(response: okhttp3.r_2, url: URL): ResponseStatus {
		val code: Int = response.a_8
		val body: String? = response.a_12?.p()
		this.logResponse(url, code, body)
		return ResponseStatus(code, body)
	}

	private fun logResponse(url: URL, code: Int, body: String?) {
		ResponseStatus.validate(code)
	}

	fun fetch(method: Fetcher.HttpMethod, url: URL, body: String?, propertyMap: Map<String, String>): m7.c_2 {
		val requestBuilder = okhttp3.m_2.a_2().apply {
			i(url)
			a(H.appendCharsLong("", 
					(CharKeyProviderA.codeD xor 0xe746d26b.toInt()).toChar(), 
					(CharKeyProviderA.codeD xor 0xe746d295.toInt()).toChar(), 
					(CharKeyProviderB.codeC xor 0x7f185ee1).toChar()), 
					H.appendCharsLong("", 
					(CharKeyProviderB.codeC xor 0x7f185e30).toChar(), 
					(CharKeyProviderB.codeC xor 0x7f185e82).toChar(), 
					(0x7f185ee2 xor CharKeyProviderB.codeC).toChar()))
			a(H.appendCharsLong("", 
					(CharKeyProviderA.codeD xor 0xe746d223.toInt()).toChar(), 
					(CharKeyProviderD.codeA xor 0x9c69970f.toInt()).toChar(), 
					(CharKeyProviderA.codeD xor 0xe746d24a.toInt()).toChar()), 
					H.appendCharsLong("", 
					(CharKeyProviderB.codeC xor 0x7f185e39).toChar(), 
					(CharKeyProviderA.codeD xor 0xe746d23c.toInt()).toChar(), 
					(CharKeyProviderA.codeD xor 0xe746d249.toInt()).toChar()))
			for ((key, value) in propertyMap) {
				a(key, value)
			}
		}
		// GET requests carry no body; others get the given text or an empty body
		val bodyObj = if (method != Fetcher.HttpMethod.GET) {
			if (body.isNullOrEmpty()) {
				val empty = ByteArray(0)
				n7.d_2.c(0L, 0L, 0L)
				okhttp3.p_2(null, empty, 0, 0)
			} else {
				okhttp3.q_2.a_2.a(body, null)
			}
		} else {
			null
		}
		val request = requestBuilder.d(method.name, bodyObj).b()
		return client.a(request)
	}

	override fun fetch(url: String, body: String?, method: Fetcher.HttpMethod, propertyMap: Map<String, String>): ResponseStatus {
		return try {
			val url2 = URL(url)
			this.toResponse(fetch(method, url2, body, propertyMap).Q(), url2)
		} catch (e: Exception) {
			throw ProtocolException(e.message, e)
		}
	}
}
