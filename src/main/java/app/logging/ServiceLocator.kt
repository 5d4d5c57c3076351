package app.logging

/** What the SDK's property step (PropertyStore) reads: the device's and the platform's properties, name to
 * value, and the stored property state. */
interface ServiceLocator {
    fun deviceInfo(): Map<String, String>

    fun session(): SessionState

    fun platform(): Map<String, String>
}
