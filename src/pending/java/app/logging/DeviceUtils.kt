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
                StringCipher.decodeWithThreeKeys(
                    "",
                    (KeySource756.value() xor 0x756f7).toChar(),
                    (KeySourceE746.value() xor 0xe746d254.toInt()).toChar(),
                    (KeySource9c69.value() xor 0x9c699733.toInt()).toChar()
                )
            ) as ConnectivityManager
        val net = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(net) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(
                StringCipher.decodeWithThreeKeys(
                    "",
                    (KeySource7f18.value() xor 0x7f185e88).toChar(),
                    (KeySourceE746.value() xor 0xe746d242.toInt()).toChar(),
                    (KeySourceE746.value() xor 0xe746d248.toInt()).toChar()
                )
            ) as ConnectivityManager
        val net = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(net) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isBluetoothEnabled(context: Context): Boolean {
        return try {
            if (hasPermission(
                    context,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        StringCipher.decodeWithTwoKeys(
                            "",
                            (KeySource9c69.value() xor 0x9c6997ec.toInt()).toChar(),
                            (KeySource756.value() xor 0x7563e).toChar()
                        )
                    } else {
                        StringCipher.decodeWithTwoKeys(
                            "",
                            (KeySource7f18.value() xor 0x7f185e0f).toChar(),
                            (KeySource756.value() xor 0x75637).toChar()
                        )
                    }
                )
            ) {
                val bluetoothManager = context.getSystemService(
                    StringCipher.decodeWithTwoKeys(
                        "",
                        (KeySource756.value() xor 0x7569c).toChar(),
                        (KeySourceE746.value() xor 0xe746d24b.toInt()).toChar()
                    )
                ) as BluetoothManager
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(pkg, 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun calculateDensityScale(dp: Int, density: Int): Int {
        return dp * density / 160
    }

    fun formatDate(millis: Long): String {
        val formatter = SimpleDateFormat(
            StringCipher.decodeWithTwoKeys(
                "",
                (KeySource756.value() xor 0x75665).toChar(),
                (KeySource9c69.value() xor 0x9c699732.toInt()).toChar()
            ),
            Locale.getDefault()
        )
        formatter.timeZone = TimeZone.getTimeZone(
            StringCipher.decodeWithThreeKeys(
                "",
                (KeySource9c69.value() xor 0x9c6997f9.toInt()).toChar(),
                (KeySource756.value() xor 0x756a5).toChar(),
                (KeySourceE746.value() xor 0xe746d24c.toInt()).toChar()
            )
        )
        return formatter.format(Date(millis))
    }

    fun getVersionCode(info: PackageInfo): Long {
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
        return (source.hashBasis().toString().hashCode() and Int.MAX_VALUE).toString()
    }

}
