/*
 * Adapts a MobileKeys reader session to the SecureElementChannel2 and ReaderChannel interfaces so
 * that raw APDU bytes can reach a Seos applet. A session must be opened first, either by calling
 * openSession or getAtr, before transmitApdu can forward anything. transmit returns only the
 * response data and turns SeosStatusException into SessionException. Select-AID commands are
 * rewritten to select the Seos applet, and processing failures come back as status-only responses
 * instead of exceptions. closeSession closes the session and schedules a readback.
 */
package app.logging

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants
import java.io.Closeable

class SeosApduChannel(
    private val lorvoTor: MobileKeys,
    private val readerConfig: CardTransceiver
) : SecureElementChannel2, ReaderChannel, Closeable {
    /**
     * Stays null until openSession succeeds; while it is null, transmitApdu throws instead of
     * sending.
     */
    private var readerSession: ReaderSession? = null
    /**
     * Set only by a successful openSession and never cleared in this class, so each instance opens
     * at most one session. duplicate gives a fresh instance.
     */
    private var sessionOpened = false
    private val logger = LoggerCache.getLogger(SeosApduChannel::class.java)
    override fun close() {
        closeSession()
    }

    /**
     * Status-only error responses from transmitApdu are returned as plain data here, so callers
     * have to read the status out of the bytes.
     */
    override fun transmit(command: ByteArray): ByteArray {
        try {
            return transmitApdu(command).getData()
        } catch (e2: SeosStatusException) {
            throw SessionException(e2.message)
        }
    }

    override fun getMaxResponseSize(): Int {
        return 0
    }

    /**
     * Reports the live session's own flag, and false before any session exists.
     */
    override fun isSessionOpen(): Boolean {
        readerSession?.let {
            return it.isSessionOpen
        } ?: run {
            return false
        }
    }

    /**
     * Used only to open the session as a side effect; no ATR is produced, so null is the normal
     * result.
     */
    override fun getAtr(): ByteArray? {
        try {
            openSession()
            return null
        } catch (e2: SeosStatusException) {
            throw SessionException(e2.message)
        }
    }

    override fun getSessionId(): String? {
        return null
    }

    /**
     * True only when a session was opened earlier and now reports itself closed.
     */
    override fun isAvailable(): Boolean {
        return !isSessionOpen() && sessionOpened
    }

    /**
     * Shares the same lorvoTor and readerConfig but starts with no session.
     */
    override fun duplicate(): ReaderChannel {
        return SeosApduChannel(lorvoTor, readerConfig)
    }

    /**
     * If openReaderSession throws, sessionOpened stays false, so a later call tries again. Both
     * exception kinds are rethrown as SeosStatusException with UNKNOWN status and the original
     * cause kept.
     */
    fun openSession() {
        if (sessionOpened) return
        logger::class.java
        try {
            readerSession = lorvoTor.openReaderSession()
            sessionOpened = true
        } catch (e: MobileKeysException) {
            val decoded = StatusWord.UNKNOWN
            val text = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c5.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x00075693).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee7).toChar()
            )
            throw SeosStatusException(text, e, decoded)
        } catch (e: RuntimeException) {
            val decoded = StatusWord.UNKNOWN
            val text = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e21).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()
            )
            throw SeosStatusException(text, e, decoded)
        }
    }

    fun requestReadback() {
        lorvoTor.scheduleReadback()
    }

    /**
     * With no session, only the readback is scheduled.
     */
    fun closeSession() {
        logger::class.java
        readerSession?.close()
        lorvoTor.scheduleReadback()
    }

    fun transmitApdu(command: ByteArray): ApduResponse {
        logger.run {
            javaClass
            HexUtils.toHex(command)
        }
        // No open session means the call throws FILE_NOT_FOUND rather than returning a response.
        val readerSession2 = readerSession ?: run {
            val decoded = StatusWord.FILE_NOT_FOUND
            val text = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d293.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
            )
            throw SeosStatusException(text, decoded)
        }
        try {
            // A malformed command makes parse throw a RuntimeException, which lands in the catch
            // below and yields WRONG_LENGTH.
            val parse = ApduCommand.parse(command)
            val response: ApduResult = if (parse.isSelectAid) {
                val aidArray = parse.data
                // For a recognized AID, the session always receives the Seos applet select, not
                // the requested AID. If that returns NO_ERROR, SelectAidHelper builds the reply
                // for the requested AID; any other status is passed back unchanged.
                if (SelectAidHelper.isKnownAid(aidArray)) {
                    val response2: ApduResult = readerSession2.process(
                        SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
                    )
                    if (response2.status() == StatusWord.NO_ERROR) SelectAidHelper.selectAppletResult(aidArray) else response2
                } else {
                    logger.run {
                        javaClass
                        HexUtils.toHex(aidArray)
                    }
                    // Unknown AIDs never reach the session, and this early return skips the
                    // response logging below.
                    val status = StatusWord.FILE_NOT_FOUND
                    return ApduResponse(status.toBytes(), status)
                }
            } else {
                readerSession2.process(parse)
            }
            logger.run {
                javaClass
                response.toHexString()
            }
            return ApduResponse(response.toBytes(), response.status())
        } catch (e: RuntimeException) {
            logger.run {
                javaClass
                HexUtils.toHex(command)
            }
            (lorvoTor as ExtendedLorvoTor).timingReporter()?.report(ExceptionDetails(readerConfig, e))
            val status2 = StatusWord.WRONG_LENGTH
            return ApduResponse(status2.toBytes(), status2)
        }
    }

    /**
     * Pairs the raw response bytes with their decoded status; for synthesized errors the data is
     * just the status word's bytes.
     */
    class ApduResponse(private val data: ByteArray, private val status: StatusWord) {
        fun getStatus(): StatusWord {
            return status
        }

        fun getData(): ByteArray {
            return data
        }
    }
}
