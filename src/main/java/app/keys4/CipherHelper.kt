package app.keys4

import a5.DeviceSupport
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

/** What the provisioning request tells the server about the device: its id, NFC, card emulation. */
object CipherHelper {
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun supportsNfc(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)

    /** A key can be presented to a reader without a secure element chip: by host card emulation. */
    @JvmStatic
    fun supportsSecureElement(context: Context): Boolean = DeviceSupport.isCapabilityEnabled(context)
}
