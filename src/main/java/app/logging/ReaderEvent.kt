/*
 * Packs one reader-connection callback into a deferred call: each factory captures its arguments
 * in a lambda, and deliver later invokes the matching ReaderConnectionListener method on whichever
 * listener it is given.
 */
package app.logging

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

/** An opening of a reader begun, failed or closed, as the ReaderConnectionCallback hands it to its listener. */
class ReaderEvent private constructor(private val deliver: (ReaderConnectionListener) -> Unit) {
    /**
     * Nothing is consumed: delivering the same event again, or to several listeners, calls each
     * one again with the same arguments.
     */
    fun deliver(listener: ReaderConnectionListener) = deliver.invoke(listener)

    companion object {
        @JvmStatic
        fun opened(reader: Reader?, openingType: OpeningType?) =
            ReaderEvent { it.onReaderConnectionOpened(reader, openingType) }

        @JvmStatic
        fun failed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) =
            ReaderEvent { it.onReaderConnectionFailed(reader, openingType, openingStatus) }

        @JvmStatic
        fun closed(reader: Reader?, openingResult: OpeningResult) =
            ReaderEvent { it.onReaderConnectionClosed(reader, openingResult) }
    }
}
