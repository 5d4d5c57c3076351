/*
 * Declares a callback contract whose status-word handling is optional to override.
 */
package app.logging

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface ApduCallback {
    val label: String
    val credential: Any?
    val state: Any?
    val logger: Logger
    val store: ReaderCallback
    fun onEvent(event: EventSink)

    /**
     * The default ignores the word and returns null.
     */
    fun handleStatus(word: StatusWord): Any? {
        return null
    }
}
