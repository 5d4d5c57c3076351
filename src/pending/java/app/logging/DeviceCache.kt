/*
 * Keeps scanned devices in a map keyed by address and reports additions, updates and removals to a
 * listener as snapshots. addOrUpdate parses each scan result's record, creates or refreshes the
 * device, keeps a running count of active devices and signals the scan controller. removeExpired
 * is handed to the expiry scheduler as its callback and drops devices not seen within the scan
 * timeout. Both paths share devicesByAddress and activeCount, and clear resets them together.
 * Subclasses supply device creation and snapshot copying.
 */
package app.logging

import org.slf4j.Logger
import java.util.Collections

abstract class DeviceCache<T : Device>(
    private val settings: ScanSettings,
    callbackDispatcher: CallbackDispatcher2,
    private val listener: ReaderHandler,
    private val scanController: ScanController
) {
    private val logger: Logger = LoggerCache.getLogger(
        DeviceCache::class.java
    )
    /**
     * A synchronized wrapper over a LinkedHashMap, so entries keep first-insertion order until
     * sortedDevices reorders them by rank.
     */
    private val devicesByAddress: MutableMap<String, T> =
        Collections.synchronizedMap(LinkedHashMap())
    private val expiryScheduler: ExpiryScheduler<T>
    private val cleanupScheduler: CleanupScheduler<*>
    private val advertisementVendorData: AdvertisementVendorData
    /**
     * The number of stored devices whose status is active. It rises when an active device is
     * created, changes when a status flips in addOrUpdate, and falls when an active device
     * expires.
     */
    private var activeCount = 0

    init {
        expiryScheduler = ExpiryScheduler(devicesByAddress, this::removeExpired)
        cleanupScheduler = CleanupScheduler<Any?>(
            callbackDispatcher, expiryScheduler,
            settings.scanCleanupInterval()
        )
        advertisementVendorData =
            AdvertisementVendorData(settings.defaultAdvertisementVendorData())
    }

    abstract fun createDevice(address: String, record: DeviceRecord): T

    abstract fun createSnapshot(device: T): T

    fun addOrUpdate(scanResult: ScanResult): T {
        // Read before any insertion, so onFirstDeviceFound fires whenever a device arrives while
        // the map is empty.
        val wasEmpty = devicesByAddress.isEmpty()

        val address = scanResult.address()
        val record =
            advertisementVendorData.parse(scanResult.scanRecord())

        // Use address as key
        var device = devicesByAddress.get(address)
        var isNewDevice = false

        if (device == null) {
            device = createDevice(address, record)
            isNewDevice = true

            // update activeCount BEFORE insert
            if (device.record().status().isActive()) {
                activeCount++
            }

            devicesByAddress.put(address, device)
        } else {
            isNewDevice = false
        }

        // Only adjust counter for existing devices
        if (!isNewDevice) {
            // Compares the stored record's status, read before update is called, with the newly
            // parsed one. For example, a status that goes from inactive to active raises the count
            // by one, and identical statuses leave it unchanged.
            val wasActiveBefore: Boolean =
                device.record().status().isActive()
            val isActiveNow: Boolean = record.status().isActive()

            if (wasActiveBefore != isActiveNow) {
                if (isActiveNow) {
                    activeCount++
                } else if (wasActiveBefore) {
                    activeCount--
                }
            }
        }

        device.update(
            scanResult,
            record,
            settings.rssiSensitivity()
        )

        // ======================
        // FIRST SCAN RESULT LOGIC
        // ======================
        if (wasEmpty) {
            scanController.onFirstDeviceFound()
        }

        // Tell the scan controller whether any active device is present
        if (activeCount > 0) {
            scanController.onActiveDevicesPresent()
        } else {
            scanController.onNoActiveDevices()
        }

        // The listener and the caller both receive the result of createSnapshot, whether the
        // device was added or updated.
        val snapshot = createSnapshot(device)

        if (!isNewDevice) {
            listener.onDeviceUpdated(snapshot)
        } else {
            listener.onDeviceAdded(snapshot)
        }

        return snapshot
    }

    val devices: List<T>
        get() = sortedDevices()

    /**
     * A linear scan with a case-insensitive match, unlike the exact-case map key in addOrUpdate.
     * An address that differs only in case is found here but would be stored as a separate entry
     * there.
     */
    fun findByAddress(address: String): T? {
        for (value in devicesByAddress.values) {
            if (value.address().equals(address, ignoreCase = true)) return value
        }
        return null
    }

    open fun clear() {
        devicesByAddress.clear()
        activeCount = 0
    }

    open fun pause() {
        // Only cancels cleanup, while stop also shuts the scheduler down.
        cleanupScheduler.cancel()
    }

    open fun stop() {
        cleanupScheduler.cancel()
        stopCleanup()
    }

    private fun stopCleanup() {
        cleanupScheduler.shutdown()
    }

    fun removeExpired(now: Long) {
        val before = devicesByAddress.isEmpty()

        // For example, now 10000 and a timeout of 3000 give 7000. A device last seen at 6999 is
        // removed, and one seen at 7000 stays.
        val expiredTime = now - settings.scanTimeout()

        devicesByAddress.entries.removeAll { entry ->
            val device: T = entry.value
            val lastSeen: Long = device.stats().lastSeen()

            if (expiredTime > lastSeen) {
                // decrement activeCount if device was active and > timeout
                if (device.record().status().isActive()) {
                    activeCount--

                    if (activeCount < 1) {
                        // Fires each time an expiring active device leaves the count below one, so
                        // it can fire several times in one pass.
                        scanController.onNoActiveDevices()
                    }
                }

                val snapshot: T = createSnapshot(device)
                listener.onDeviceRemoved(snapshot)
                return@removeAll true
            }
            false
        }

        // ======================
        // LAST DEVICE REMOVED
        // ======================
        if (devicesByAddress.isEmpty() && !before) {
            // Because before records whether the map was empty at the start, this fires only when
            // this pass removed the last entries.
            scanController.onAllDevicesLost()
        }
    }

    private fun sortedDevices(): List<T> {
        val list: MutableList<T> = ArrayList(
            devicesByAddress.values
        )
        // Comparing b before a sorts by rank in descending order. Equal ranks keep map order,
        // because sortWith is stable.
        list.sortWith(
            Comparator { a: T, b: T ->
                compareValues(
                    b.stats().rank(),
                    a.stats().rank()
                )
            }
        )

        return list
    }
}
