/*
 * Sends requests built by the config loader to the configured endpoint and hands the filtered
 * names from each successful JSON reply back to the loader for dispatch. Each request carries a
 * header built from a cached authorization. That cached AuthorizationResponse is the shared state:
 * it is fetched when missing or expired, and replaced when the server answers 401 or 403.
 * Construction schedules a refresh at once. scheduleRefresh and refreshInBackground queue work
 * only while the probe reports online, and updateAuthorization chooses between them from an expiry
 * delay.
 */
package app.logging

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class TokenRefresher(
    private val sessionStore: DeviceIdSource,
    private val serverConfig: IndexSource,
    private val transport: ConfigLoader,
    private val settings: ConnectivityProbe,
    private val repository: AuthorizationProvider,
    private val taskQueue: TaskQueue = CoroutineTaskRunner()
) : AuthorizationRefresher {

    private val logger = LoggerCache.getLogger(TokenRefresher::class.java)
    /**
     * Shared across rounds and calls; it stays null until the first fetch, so the first round
     * always fetches before sending.
     */
    private var cachedResponse: AuthorizationResponse? = null

    init {
        // Runs during construction, so every constructor dependency must already be usable when
        // the object is created.
        requestRefresh()
    }

    suspend fun refreshAuthorization(onComplete: (() -> Unit)? = null) {
        // Counts unsuccessful rounds, and the loop stops once it reaches three. A successful round
        // leaves it unchanged, so rounds repeat while the loader keeps producing items and the
        // device stays online.
        var iteration = 0

        do {
            val spec = transport.buildRequest(serverConfig.endpointUrl())
            val hash = spec.name
            val items = spec.values

            // An empty item list, or a name equal to this fixed string, ends the loop at once
            // without sending anything.
            if (items.isNotEmpty() && hash != u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e12).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699705.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar())) {
                // Reuse the cached authorization unless it is missing or expired
                try {
                    if (cachedResponse == null || isExpired(cachedResponse!!)) {
                        cachedResponse = repository.fetchAuthorization()
                    }
                } catch (error: ProtocolException) {
                    // A failed fetch counts as a retry. In a do-while, continue jumps to the
                    // condition below, so the item, online and retry checks still apply.
                    iteration++
                    logger.javaClass
                    continue
                }
                try {
                    val response = cachedResponse
                    if (response != null) {
                        val url = response.url
                        if (!url.isNullOrEmpty()) {
                            val client = InstanceFactory.requestExecutor()
                            val urlValue = cachedResponse!!.url!!

                            var extraHeaders: Map<String, String> = emptyMap()
                            if (cachedResponse != null) {
                                val key = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75643).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar())
                                // The value is the token type, a space, then the token; for
                                // example, a type of Bearer and a token abc give "Bearer abc".
                                val value = "${cachedResponse!!.tokenType} ${cachedResponse!!.authToken}"
                                extraHeaders = mapOf(Pair(key, value))
                            }

                            val resp = client.execute(urlValue, hash, extraHeaders)

                            if (resp.isSuccess() && resp.hasMessage()) {
                                // The names to dispatch are derived from the sent items, the reply
                                // parsed as JSON and the index source.
                                val task = JsonNameFilter(items, JSONObject(resp.message!!), serverConfig)
                                resp.message
                                logger.javaClass
                                transport.dispatch(task.filteredNames())
                                task.filteredNames()
                                logger.javaClass
                                // A successful round does not count as a retry
                                continue
                            } else if (resp.code == 403 || resp.code == 401) {
                                resp.message
                                logger.javaClass
                                // An auth rejection forces a new authorization for the next round
                                // even if the cached one had not expired, and the round still
                                // counts as a retry.
                                cachedResponse = repository.fetchAuthorization()
                            } else {
                                resp.message
                                logger.javaClass
                            }
                        }
                    }
                    iteration++
                } catch (error: ProtocolException) {
                    iteration++
                    logger.javaClass
                }
            } else break
        } while (items.isNotEmpty() && settings.isOnline() && iteration < 3)

        // Runs once however the loop ended, including the early break.
        onComplete?.invoke()
    }

    fun isExpired(token: AuthorizationResponse): Boolean {
        val currentTime = System.currentTimeMillis()
        val token2 = token.capturedTime
        // The token expires bufferTime minutes before its lifetime ends; with capturedTime 0,
        // expiresIn 3600 and bufferTime 5, it counts as expired after 3,300,000 ms.
        return currentTime > token2 + TimeUnit.SECONDS.toMillis(token.expiresIn) - TimeUnit.MINUTES.toMillis(token.bufferTime)
    }

    fun scheduleRefresh(onComplete: (() -> Unit)? = null) {
        // An offline call returns without queuing anything, so onComplete is never invoked in that
        // case.
        if (!settings.isOnline()) return
        taskQueue.startTask { refreshAuthorization(onComplete) }
    }

    fun refreshInBackground() {
        if (!settings.isOnline()) return
        // The delay comes from the index source, and the queued round runs with no completion
        // callback.
        taskQueue.startDelayedTask(serverConfig.refreshDelay()) { refreshAuthorization() }
    }

    override fun requestRefresh(onComplete: (() -> Unit)?) {
        scheduleRefresh(onComplete)
    }

    @Synchronized
    override fun updateAuthorization(json: String?, key: JSONObject) {
        taskQueue.postAction {
            val delay = transport.expiryDelay(json, key)
            // A delay at or above the threshold refreshes right away; a smaller delay defers the
            // refresh through refreshInBackground.
            if (serverConfig.refreshThreshold() <= delay) scheduleRefresh() else refreshInBackground()
        }
    }
}
