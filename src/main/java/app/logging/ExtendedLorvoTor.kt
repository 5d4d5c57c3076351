package app.logging

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysListener

/**
 * The SDK's endpoint as its internal parts see it: the listener they report failures to, the timing reporter
 * (ProvisionedEndpoint: the application's registered listeners of these types), and the lease of its reader
 * sessions.
 */
interface ExtendedLorvoTor : MobileKeys {
    val listener: SessionListener?

    fun timingReporter(): Reporter?

    /** The lease that lets one reader session (BLE or NFC) at a time use the key. */
    fun sessionManager(): LeaseHolder

    /** Takes the SDK's records (timings of its intents). */
    fun interface Reporter : MobileKeysListener {
        fun report(event: FieldTypes)
    }
}
