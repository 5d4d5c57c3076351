package app.logging

/**
 * Hears how the phone's advertising goes: BleReaderController forwards its advertiser's outcomes here. The
 * connectable advertisement readers connect to is the "advertise", the broadcast one (the beacon frame) the
 * "scan" side; a start that failed counts as stopped.
 */
interface BleScanner3 {
    fun onAdvertiseStarted()
    fun onAdvertiseStopped()
    fun onScanStarted()
    fun onScanStopped()
}
