/*
 * Reads device facts from the PackageManager: whether NFC and Wi-Fi exist as system features, and
 * the app's own version name.
 */
package device

import android.content.Context
import android.content.pm.PackageManager

/** What the device offers, as the provisioning request reports it. */
object DeviceCapabilities {
    @JvmStatic
    fun supportsNfc(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)

    @JvmStatic
    fun supportsWifi(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

    /**
     * Answers an empty string when the package declares no versionName.
     */
    @JvmStatic
    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
