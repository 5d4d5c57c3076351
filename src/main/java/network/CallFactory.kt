package network

import okhttp3.OkHttpClient

/** The HTTP client of the analytics requests, built from the shared client provider's builder. */
class CallFactory(builder: OkHttpClient.Builder) {
    val client: OkHttpClient = builder.build()
}
