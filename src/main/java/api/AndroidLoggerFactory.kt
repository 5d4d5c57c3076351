package api

import com.selbevia.origo.analytics.data.remote.HttpClient
import network.CallFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Sends the event logger's JSON requests to the analytics server; the API key, when given, as the authorization. */
open class AndroidLoggerFactory(private val callFactory: CallFactory) {
    fun send(url: String, body: String, method: HttpClient, apiKey: String): Response {
        val request = Request.Builder()
            .url(url)
            .method(method.name, body.toRequestBody("application/json".toMediaType()))
        if (apiKey.isNotEmpty()) request.header("Authorization", apiKey)
        return callFactory.client.newCall(request.build()).execute()
    }
}
