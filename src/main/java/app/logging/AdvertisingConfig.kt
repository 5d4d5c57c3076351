package app.logging

import java.util.UUID

/** The UUIDs the phone serves a lock service code (channel) under in peripheral mode. */
class AdvertisingConfig {
    companion object {
        /** The service the phone advertises and serves for [channel], derived from the settings' base uuid. */
        @JvmStatic
        fun deriveServiceUuid(uuid: String, channel: Int): UUID = UUID.nameUUIDFromBytes("$uuid/$channel".toByteArray())

        /** The session characteristic of that service, derived from the settings' version. */
        @JvmStatic
        fun deriveCharacteristicUuid(version: String, channel: Int): UUID = UUID.nameUUIDFromBytes("$version/$channel".toByteArray())
    }
}
