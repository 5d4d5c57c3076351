package app.logging

/** What the central-mode controller tells the mode controller about its state. */
interface ReaderSession {
    fun onCentralConnected()
    fun onCentralIdle()
    fun onCentralBusy()
    fun onCentralDisconnected()
}
