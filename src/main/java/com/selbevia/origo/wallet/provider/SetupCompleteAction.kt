/*
 * Tells the optional setup callback that endpoint setup succeeded; the coroutine scope argument
 * goes unused.
 */
package com.selbevia.origo.wallet.provider

import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import kotlinx.coroutines.CoroutineScope

class SetupCompleteAction(private val callback: OrigoEndPointSetupCallback?) {
    suspend fun run(dispatchers:CoroutineScope) {
        callback?.onEndPointSetupSuccess()
    }
}
