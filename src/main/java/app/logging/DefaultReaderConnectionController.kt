package app.logging

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

/**
 * The endpoint's reader scanning: the scan service (BleScanService, a KeyScanService) is switched on and
 * started in the foreground with the given notification, and stopped and switched off again; the readers
 * listed are those its scan has seen. NFC openings go through the HCE service once it is switched on.
 */
class DefaultReaderConnectionController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val nfcParameters: NfcParameters
) : ReaderConnectionController {
    @Volatile
    private var scanning = false

    override fun startForegroundScanning(notification: Notification) {
        AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, true)
        ContextCompat.startForegroundService(context, Intent(context, BleScanService::class.java)
            .putExtra(KeyScanService.EXTRA_NOTIFICATION, notification))
        scanning = true
    }

    override fun stopScanning() {
        scanning = false
        KeyScanService.stop(context)
    }

    override fun isScanning(): Boolean = scanning

    override fun enableHce() {
        AndroidComponentUtil.toggleComponent(context, NfcKeyHostService::class.java, true)
    }

    override fun listReaders(): List<Reader> = ScanCache().readers()

    override fun getScanConfiguration(): ScanConfiguration = scanConfiguration

    override fun getNfcParameters(): NfcParameters = nfcParameters
}
