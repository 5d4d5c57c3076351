package app.logging

import android.content.Context
import android.os.Build

/**
 * Makes the phone's GATT server for the peripheral mode: from Android 12 the one that hands the value with
 * each notification (NotifyingGattServer), unless [legacyNotifications] asks for the older form.
 */
class ConnectionProvider(private val legacyNotifications: Boolean) {
    fun createSession(looper: LooperThread, context: Context, callbacks: GattCallbacks, settings: ReaderSettings): ReaderConnection {
        val dispatcher = CallbackDispatcher2.getInstance(context)
        return if (!legacyNotifications && Build.VERSION.SDK_INT >= 31) {
            NotifyingGattServer(dispatcher, context, callbacks, settings)
        } else {
            GattServerController(dispatcher, context, callbacks, settings)
        }
    }
}
