/*
 * Emulates an NFC card by forwarding each reader APDU to a SeosReaderSession, but only when the
 * checks in isNfcAllowed pass. The first command of a transaction takes ownership of the lease
 * holder, bumps a transaction counter and opens a session; later commands reuse that session.
 * onDeactivated records the reason and hands the lease back after a delay that depends on whether
 * the required number of transactions has been reached. The counter and a second handler live in
 * the companion object, so every instance of the service shares them.
 */
package app.logging

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

/**
 * Host based card emulation is supported only from Android 4.4 onwards
 */
@TargetApi(19)
open class NfcKeyHostService : HostApduService(), ApduCallback {

    /**
     * Assigned in processCommandApdu once this service acquires the lease; handleDeactivation
     * closes it only after its releaseAfter call returns true.
     */
    private lateinit var session: SeosReaderSession

    override val logger: Logger = LoggerCache.getLogger(NfcKeyHostService::class.java)

    private val handler = Handler()
    /**
     * Stays -1 until the first onDeactivated call stores the platform's reason code.
     */
    private var deactivationReason = -1

    private fun createKeyWrapper(): EventSink {
        val keys = lorvoTor
        return EventSink((keys as ExtendedLorvoTor).timingReporter())
    }

    /**
     * Dispatches the timing sink, pushes the deactivation response to the store and zeroes the
     * counter. With a back-off of 2000 ms, it reacquires the lease and holds it for a further 1250
     * ms.
     */
    fun resetSession() {
        createKeyWrapper().dispatch()
        store.update(buildDeactivationResponse(deactivationReason))
        transactionCount = 0
        if (getTransactionBackOff() > Statics.RESTART_DELAY_MS) {
            if (createSessionManager().tryAcquire(this)) {
                // hold the session manager for the rest of the transaction back-off
                createSessionManager().releaseAfter(this, getTransactionBackOff() - Statics.RESTART_DELAY_MS)
            }
        }
    }

    fun handleDeactivation() {
        if (createSessionManager().releaseAfter(this, getRetryDelay())) {
            // Drops the pending StopTask so it cannot run against the session that is closed next.
            handler.removeCallbacksAndMessages(null)
            session.close()
            // Once the required count is reached the sequence is complete, and the counter
            // restarts at 0 for the next tap.
            if (transactionCount == getNumberOfNfcTransactionsNeeded()) {
                transactionCount = 0
            } else {
                // more transactions are expected; reset unless a new one starts within the delay
                Statics.HANDLER.postDelayed(StartTask(this), Statics.RESTART_DELAY_MS)
            }
        }
    }

    private fun createSessionManager(): LeaseHolder {
        val keys = lorvoTor
        return (keys as ExtendedLorvoTor).sessionManager()
    }

    /**
     * With 2 transactions needed, a count of 1 releases at once (0 ms), while a count of 2 waits
     * the full back-off.
     */
    private fun getRetryDelay(): Long {
        if (transactionCount < getNumberOfNfcTransactionsNeeded())
            return 0
        return getTransactionBackOff()
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun processCommandApdu(command: ByteArray, extras: Bundle?): ByteArray? {
        if (!isNfcAllowed()) {
            return null
        }
        // Only a command arriving while this instance does not own the lease starts a new
        // transaction; ownership then persists until the lease is released.
        if (!createSessionManager().isOwnedBy(this)) {
            if (!createSessionManager().tryAcquire(this)) {
                // we were unable to start nfc processing
                return null
            }
            ++transactionCount
            // cancel a pending reset from the previous deactivation
            Statics.HANDLER.removeCallbacksAndMessages(null)
            session = createSession()
        }

        // Each command cancels and reposts the StopTask, so it runs only after a full timeout
        // passes with no further command.
        handler.removeCallbacksAndMessages(null)

        val response = session.transmit(command).getData()
        handler.postDelayed(StopTask(this), getTimeout())
        return response
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason
        handleDeactivation()
    }

    override fun onEvent(keyWrapper: EventSink) {
        // The event is forwarded only during the last required transaction.
        if (transactionCount == getNumberOfNfcTransactionsNeeded()) {
            keyWrapper.dispatch()
        }
    }

    override val store: ReaderCallback
        get() = ReaderCallback.from(this)

    override fun handleStatus(word: StatusWord): Any? {
        val type = ReaderConnectionInfoType.fromStatusWord(word)
        return buildStatusResponse(type)
    }

    override val state: Any?
        get() = if (transactionCount == getNumberOfNfcTransactionsNeeded()) {
            buildDeactivationResponse(deactivationReason)
        } else null

    override val credential: Any?
        get() = if (transactionCount == 1) createIntermediateResponse() else null

    open fun createSession(): SeosReaderSession = ReaderSyncRunner.open(lorvoTor, this, ScriptableStatus.NFC)

    open val nfcParameters: NfcParameters
        get() = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    open val lorvoTor: MobileKeys
        get() = MobileKeysApi.getInstance().lorvoTor

    open fun isNfcAllowed(): Boolean {
        // Reader preparation and the attempt predicate must both pass, and then either DeviceFlags
        // reports enabled or screen-off attempts are allowed.
        return isReaderPrepared() && attemptNfc() &&
                (DeviceFlags.isEnabled(applicationContext) || attemptNfcWithScreenOff())
    }

    /**
     * A timeout of zero or less becomes Int.MAX_VALUE, that is 2147483647 ms, so the StopTask is
     * in effect never reached.
     */
    private fun getTimeout(): Long = (nfcParameters.timeout().takeIf { it > 0 } ?: Int.MAX_VALUE).toLong()

    private fun getTransactionBackOff(): Long = nfcParameters.transactionBackOff().toLong()
    private fun getNumberOfNfcTransactionsNeeded(): Int = nfcParameters.numberOfNfcTransactionsNeeded()
    private fun attemptNfcWithScreenOff(): Boolean = nfcParameters.attemptNfcWithScreenOff()
    private fun attemptNfc(): Boolean = nfcParameters.attemptNfcPredicate().attemptNfc()

    // true when the endpoint is personalized and holds at least one mobile key
    private fun isReaderPrepared(): Boolean {
        // Any exception while reading endpoint or key data counts as not prepared, which makes
        // processCommandApdu return null.
        return try {
            if (lorvoTor.endpointInfo.isPersonalized) {
                val keys = lorvoTor.listLorvoTor()

                if (!keys.isEmpty()) {
                    true
                } else false

            } else false
        } catch (ex: Exception) {
            false
        }

    }

    override val label: String get() {
        return u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d295.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75683).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar()
        )
    }

    /**
     * Because these are companion members, the counter and its pending restart persist for as long
     * as the class stays loaded, even across service instances.
     */
    companion object Statics {
        private const val RESTART_DELAY_MS = 750L
        private var transactionCount = 0
        private val HANDLER by lazy { Handler() }
    }

}
