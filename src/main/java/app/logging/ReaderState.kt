package app.logging

import com.assaabloy.mobilekeys.api.ble.Reader

/** The readers the mode controller knows of, which the peripheral mode asks about a connecting reader. */
interface ReaderState {
    fun readers(): List<Reader>

    fun findByAddress(address: String): Reader?
}
