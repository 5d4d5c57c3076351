/*
 * Reports online status by passing the context to the device network check.
 */
package app.logging

import android.content.Context

class ConnectivityChecker(private val context: Context) : ConnectivityProbe {
	override fun isOnline(): Boolean = DeviceUtils.isNetworkConnected(context)
}
