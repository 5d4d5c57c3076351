package app.logging

class RequestClient : RequestExecutor {

    private var fetcher: Fetcher = Fetcher()

    override fun execute(endpoint: String, payload: String, tags: Map<String, String>): ResponseStatus {
        return fetcher.fetch(endpoint, payload, FetchType.Standard, tags)
    }
}
