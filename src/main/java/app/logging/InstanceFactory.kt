/*
 * Hands out one lazily created RequestClient, shared by all callers.
 */
package app.logging

object InstanceFactory {
    private val executor: RequestExecutor by lazy { RequestClient() }

    fun requestExecutor(): RequestExecutor {
        return executor
    }

}
