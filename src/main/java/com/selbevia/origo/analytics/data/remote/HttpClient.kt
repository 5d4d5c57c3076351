package com.selbevia.origo.analytics.data.remote

/** The HTTP methods of the analytics server's requests. */
enum class HttpClient {
    POST
}
