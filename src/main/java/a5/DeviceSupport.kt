package a5

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

/** What the device offers for the endpoint's capabilities: a network, and host card emulation. */
object DeviceSupport {
    /** Decoder entry point of the callers; its table is not in the tree, so it decodes nothing. */
    @JvmStatic
    fun decode(encoded: String, offset: Int, out: Array<Any?>) {
        out[0] = encoded
    }

    /** Whether the device has a network connection now. */
    @JvmStatic
    fun isCapabilityAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivity?.activeNetwork != null
    }

    /** Whether the device can emulate a card to a reader (NFC host card emulation). */
    @JvmStatic
    fun isCapabilityEnabled(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
}
