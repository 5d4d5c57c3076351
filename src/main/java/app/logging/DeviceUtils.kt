/*
 * Answers device questions for logging callers: network and Wi-Fi reachability, Bluetooth state,
 * package version data, pixel scaling, date text and a non-negative hash string. Each function is
 * independent and keeps no state, so calls can come in any order. System service names, a
 * permission name, a date pattern and a time zone ID are built at runtime by a helper from
 * character codes.
 */
package app.logging

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceUtils {
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756f7).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d254.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                )
            ) as ConnectivityManager
        // A missing active network or missing capabilities ends the check with false rather than
        // throwing.
        val net = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(net) ?: return false

        // Only these four transports count as connected, and a network with any one of them is
        // enough.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e88).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
                )
            ) as ConnectivityManager
        val net = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(net) ?: return false

        // Unlike isNetworkConnected, a cellular, Bluetooth or Ethernet network returns false here.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isBluetoothEnabled(context: Context): Boolean {
        return try {
            // The permission to check depends on the platform level: one name is used from Android
            // 12 (S) onward and another below it.
            if (hasPermission(
                    context,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ec.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
                        )
                    } else {
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e0f).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
                        )
                    }
                )
            ) {
                val bluetoothManager = context.getSystemService(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7569c).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
                    )
                ) as BluetoothManager
                // A null adapter, meaning the device reports no Bluetooth hardware, yields false.
                bluetoothManager.adapter?.isEnabled == true
            } else {
                false
            }
        } catch (e: SecurityException) {
            false
        }
    }

    fun findPackageInfo(pm: PackageManager, pkg: String): PackageInfo? {
        return try {
            // From Android 13 the flags must be passed as PackageInfoFlags, and older levels use
            // the int overload. Both request no extra data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(pkg, 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // An uninstalled or invisible package returns null, so callers must handle a missing
            // result.
            null
        }
    }

    fun calculateDensityScale(dp: Int, density: Int): Int {
        // Integer math truncates. For example dp=10 at density 240 gives 2400/160 = 15, while dp=3
        // at density 120 gives 360/160 = 2, not 2.25.
        return dp * density / 160
    }

    fun formatDate(millis: Long): String {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        val formatter = SimpleDateFormat(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75665).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar()
            ),
            Locale.getDefault()
        )
        // The formatter uses a fixed time zone rather than the device zone, so the same millis
        // give the same text on any device.
        formatter.timeZone = TimeZone.getTimeZone(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997f9.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a5).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
            )
        )
        return formatter.format(Date(millis))
    }

    fun getVersionCode(info: PackageInfo): Long {
        // From Android 9 the full long code is used, and earlier levels widen the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    }

    fun hasPermission(context: Context, perm: String): Boolean {
        return context.checkSelfPermission(perm) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun toPositiveHash(source: HashSource): String {
        // Masking with Int.MAX_VALUE clears the sign bit, so a hashCode of -1 becomes 2147483647
        // and the result is never negative.
        return (source.hashBasis().toString().hashCode() and Int.MAX_VALUE).toString()
    }

}
