/*
 * Supplies a fixed reader and GATT client configuration where nearly every getter returns a
 * constant and the only input is the id list handed back by getChannels. createRecord gathers the
 * flags, max length, slot, retry count and opening types from this object's own getters into an
 * AdvertisingConfig and wraps it in a ReaderRecord. The name, UUID and version strings are built
 * on each call by passing computed chars to a helper.
 */
package app.logging

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.Collections
import java.util.UUID

/**
 * ids is kept as the given reference and returned unchanged by getChannels.
 */
class BleConfig(private val ids: List<Int>) : ReaderSettings, GattClientSource {
    fun getApduFragmentTimeout(): Int = 100

    fun getApduTimeout(): Int = 500

    override fun autoConnect(): Boolean = false

    fun getConnectionPriority(): Int = 0

    fun getConnectionTimeout(): Int = 2000

    /**
     * Built anew on every call from an empty string and three chars, each made by xoring a helper
     * result with a constant.
     */
    override fun getDeviceName(): String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
        "",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d228.toInt()).toChar(),
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e45).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar(),
    )

    fun getDisconnectionTimeout(): Int = 5000

    fun getEotPayload(): ByteArray = ByteArray(0)

    override fun shouldNegotiateMtu(): Boolean = true

    override fun transportFlags(): Int = 0

    override fun physicalFlags(): Int = 0

    override fun isAutoOpen(): Boolean = true

    override fun getTimeout(): Int = 2

    /**
     * Each call produces a new random UUID, so two records from the same config differ in their
     * id, while the advertising values stay identical.
     */
    fun createRecord(): ReaderRecord {
        val advertisingConfig = AdvertisingConfig(
            1.toByte(),
            getFlags(),
            getMaxLength(),
            getSlot(),
            getRetryCount(),
            false,
            false,
            false,
            null,
            null,
            getOpeningTypes(),
        )
        return ReaderRecord(
            UUID.randomUUID(),
            advertisingConfig,
            "",
            0,
        )
    }

    override fun getAddress(): String? = null

    override fun isScanning(): Boolean = false

    override fun getRssi(): Int = 2

    override fun getToken(): String? = null

    override fun isSecure(): Boolean = false

    override fun getChannels(): List<Int> = ids

    /**
     * This negative value, like getMaxLength, getSlot and getFlags, is passed into
     * AdvertisingConfig by createRecord.
     */
    override fun getRetryCount(): Int = -75

    override fun getMaxLength(): Int = -65

    override fun isLocked(): Boolean = false

    /**
     * Returns a read-only one-element set, so callers cannot add further opening types.
     */
    override fun getOpeningTypes(): Set<OpeningType> =
        Collections.singleton(OpeningType.PROXIMITY)

    override fun getDelay(): Long = 1000L

    /**
     * Like getVersion, this is assembled per call from two computed chars.
     */
    override fun getUuid(): String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756b0).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar(),
    )

    override fun getVersion(): String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
        "",
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e52).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar(),
    )

    override fun getPriority(): Int = 0

    override fun getFlags(): Int = -39

    override fun getLabel(): String? = null

    override fun getCount(): Int = 0

    override fun getSlot(): Int = -65

    override fun isVerified(): Boolean = true

    override fun getLimit(): Int = 302
}
