package app.logging

/** Hears how the phone's advertising goes: BleReaderController forwards its advertiser's outcomes here. */
interface BleScanner3 {
    fun pause()
    fun resume()
    fun cancelAll()
    fun startTasks()
    fun stopTasks()
    fun clearPending()
}
