package app.logging

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

/**
 * Routing policy for incoming [OpeningTrigger]s.
 *
 * Given an initial trigger, a [Reader] and an [OpeningType], decides whether to act
 * now (emit an opening via [listener]) and whether BLE should also fall in as a
 * backup if the trigger's connection mode allows it. Returns `true` to continue on
 * to BLE acquisition, `false` once the trigger has been fully handled.
 */
internal object OpeningRouter {

    @JvmStatic
    fun route(
        context: Context?,
        initialTrigger: OpeningTrigger,
        openingType: OpeningType,
        reader: Reader,
        listener: OpeningListener,
        failureListener: FailureListener?,
    ): Boolean = when {
        initialTrigger.connectionMode == OpeningTrigger.ConnectionMode.BLE_ONLY -> {
            // No network component
            true
        }

        else -> {
            val networkAvailable = if (context != null) {
                NetworkTriggerHelper.isNetworkAvailable(context)
            } else {
                true // without a context the network is assumed to be available
            }
            when {
                // Reader has no network support or network is not available
                !reader.isNetworkSupported || !networkAvailable -> {
                    if (initialTrigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                        failureListener?.onFailure()
                        false
                    } else {
                        true
                    }
                }
                // When network was deemed available, but the user has set a callback to decide
                // whether we should use the network (callback returned false)
                initialTrigger.networkCondition != null &&
                        !initialTrigger.networkCondition!!.shoudlUseNetwork(reader) -> {
                    if (initialTrigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                        failureListener?.onFailure()
                        false
                    } else {
                        // We could use network now, but the user asked us to skip it
                        true
                    }
                }
                // Network is available
                else -> {
                    listener.onOpening(
                        reader, openingType,
                        initialTrigger.failedNetworkShouldFallbackToBle() &&
                                initialTrigger.connectionMode != OpeningTrigger.ConnectionMode.NETWORK_ONLY
                    )
                    false
                }
            }
        }
    }
}
