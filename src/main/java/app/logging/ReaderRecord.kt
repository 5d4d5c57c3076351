package app.logging

import java.util.UUID

/** A reader as the peripheral mode knows it: its id, what it advertised of itself, its name and signal strength. */
class ReaderRecord(val id: UUID, val advertisement: AdvertisingConfig, val name: String, val rssi: Int)
