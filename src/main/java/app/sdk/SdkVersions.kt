package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/**
 * Platform version and SDK extension checks.
 */
object SdkVersions {

    /** Returns the extension version for the given extension SDK level. */
    class ExtensionVersions private constructor() {
        companion object {
            val instance = ExtensionVersions()
        }

        fun extensionVersion(extensionLevel: Int): Int {
            return SdkExtensions.getExtensionVersion(extensionLevel)
        }
    }

    const val BASE_VERSION = 0

    /**
     * Checks if the build codename is the same as or later than the given codename,
     * ignoring case.
     *
     * @param codename The codename to compare against.
     * @param buildCodename The codename of the running build, e.g. [Build.VERSION.CODENAME].
     * @return `true` if [buildCodename] is not empty and not earlier than [codename],
     * `false` otherwise.
     */
    fun isCodenameAtLeast(codename: String, buildCodename: String): Boolean {
        return if ("" != buildCodename) {
            buildCodename.uppercase(Locale.ROOT) >= codename.uppercase(Locale.ROOT)
        } else {
            false
        }
    }

    /**
     * @return `true` if the device runs Android 13 (Tiramisu) or a Tiramisu preview build
     */
    fun isTiramisuOrLater(): Boolean {
        return when {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) -> true

            // Preview builds report the previous API level together with the new codename.
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 &&
                    isCodenameAtLeast("Tiramisu", Build.VERSION.CODENAME)) -> true

            else -> false
        }
    }

    // Queries the SDK extension versions on devices that provide SDK extensions.
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.instance.extensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.instance.extensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.instance.extensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExtensionVersions.instance.extensionVersion(
                1000000
            )
        }
    }
}
