package app.logging

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID

/**
 * What the phone advertises and serves per lock service code (channel) in peripheral mode: the
 * UUIDs, derived from the settings' strings and the channel, and the advertised data bytes.
 * An instance is what a reader advertised of itself (ReaderRecord): the values the scan-response data
 * carries, and its advertisement and scan response as received, where it was seen.
 */
class AdvertisingConfig(
    val version: Byte, val flags: Int, val maxLength: Int, val slot: Int, val retryCount: Int,
    val verified: Boolean, val secure: Boolean, val autoOpen: Boolean,
    val advertisement: ByteArray?, val scanResponse: ByteArray?, val openingTypes: Set<OpeningType>
) {
    companion object {
        /** The service the phone advertises and serves for [channel], derived from the settings' base uuid. */
        @JvmStatic
        fun deriveServiceUuid(uuid: String, channel: Int): UUID = UUID.nameUUIDFromBytes("$uuid/$channel".toByteArray())

        /** The session characteristic of that service, derived from the settings' version. */
        @JvmStatic
        fun deriveCharacteristicUuid(version: String, channel: Int): UUID = UUID.nameUUIDFromBytes("$version/$channel".toByteArray())

        /** The beacon UUID of the broadcast advertisement for [channel], derived from the settings' label. */
        @JvmStatic
        fun createUuid(label: String?, channel: Int): UUID = UUID.nameUUIDFromBytes("$label/$channel".toByteArray())

        /** Manufacturer data of a connectable advertisement: the opening types (one bit each, by ordinal) and the flags. */
        @JvmStatic
        fun buildManufacturerBytes(openingTypes: Set<OpeningType>, flags: Int): ByteArray =
            byteArrayOf(typeBits(openingTypes), flags.toByte())

        /** Scan-response data: opening types, flags, the sizes and counters, then the four switches as bits. */
        @JvmStatic
        fun buildServiceBytes(
            openingTypes: Set<OpeningType>, flags: Int, maxLength: Int, slot: Int, retryCount: Int,
            verified: Boolean, secure: Boolean, autoOpen: Boolean, scanning: Boolean, priority: Int, count: Int
        ): ByteArray {
            var switches = 0
            if (verified) switches = switches or 1
            if (secure) switches = switches or 2
            if (autoOpen) switches = switches or 4
            if (scanning) switches = switches or 8
            return byteArrayOf(
                typeBits(openingTypes), flags.toByte(), maxLength.toByte(), slot.toByte(), retryCount.toByte(),
                switches.toByte(), priority.toByte(), count.toByte()
            )
        }

        private fun typeBits(openingTypes: Set<OpeningType>): Byte =
            openingTypes.fold(0) { bits, type -> bits or (1 shl type.ordinal) }.toByte()
    }
}
