package app.logging

/** The SDK's stored application-property state (PropertyStore): the hash of the properties it was last saved
 * for (-1 while none was saved), and the saving of the joined properties. */
interface SessionState {
    fun version(): Long

    fun save(entries: String)
}
