/*
 * Sends each request as a POST through an OkHttp-backed fetcher and returns its status unchanged.
 */
package app.logging

class RequestClient : RequestExecutor {

    private var fetcher: Fetcher = OkHttpFetcher()

    override fun execute(endpoint: String, payload: String, tags: Map<String, String>): ResponseStatus {
        return fetcher.fetch(endpoint, payload, Fetcher.HttpMethod.POST, tags)
    }
}
