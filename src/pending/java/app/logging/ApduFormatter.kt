/*
 * Turns Seos APDU commands and responses into short log strings. Callers either pass a parsed
 * ApduCommand or ApduResult, or pass raw bytes. Raw bytes are parsed first and then handed to the
 * matching safe method. Each safe method calls a private describer and turns any Exception into a
 * fallback string built from fixed labels and the exception's simple name. describeCommand
 * identifies a command by building template commands from SeosApduFactory, using the constant
 * private fields, and comparing headers with the incoming command in a fixed order, where the
 * first match decides the wording. Every field is a val set at initialization, so calls have no
 * required order and share no changing state.
 */
package app.logging

import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject
import com.assaabloy.seos.access.domain.SeosTag
import com.assaabloy.seos.access.internal.util.BitOperation
import com.assaabloy.seos.access.util.SeosConstants
import org.slf4j.Logger
import java.io.IOException
import java.util.Arrays

/**
 * Safe, human-friendly formatters for APDUs and results.
 * Never throws; on failure falls back to the error type and, where available, the raw bytes.
 */
object ApduFormatter {
    private val log: Logger = LoggerCache.getLogger(ApduFormatter::class.java)
    /**
     * Key identifier passed to the factory calls that need one: select ADF, select global with
     * response, get challenge, AKE and both general authenticate variants. The templates built
     * from it are only compared with the incoming command here. So this value matters only through
     * the header bytes the factory derives from it.
     */
    private val keyId: Byte = 0x01
    /**
     * Empty ADF name list given to selectAdfCommand and adminSelectAdfCommand. Only the template's
     * header is compared, because the templates are copied without data before matching.
     */
    private val adfNames: Array<ByteArray?> = emptyArray<ByteArray?>()
    /**
     * Empty OID used to build the remove-application template and, through seosData(), the
     * activate and deactivate ADF templates. Like the other fixed fields, it only shapes headers
     * used for matching.
     */
    private val removeAppOid = Oid(byteArrayOf())

    /**
     * Compared with the first byte of GET DATA command data. On a match, describeCommand skips two
     * leading bytes before hex-printing the rest.
     */
    private val DATA_TAG_INSTANCE_OID = 0x5C

    /**
     * Second first-byte value checked for GET DATA. On a match, only one leading byte is skipped
     * before the rest is hex-printed.
     */
    private val DATA_TAG_BINARY_DATA = 0x4D

    /**
     * Zero-length tag list used only to build the GET DATA template whose header is matched.
     */
    private val dataTags: ByteArray = ByteArray(0)

    /**
     * Entry point for parsed commands: delegates to describeCommand and turns any Exception it
     * throws into a fallback line. One example is substring(0, 16) on a hex string that is too
     * short. The fallback joins a label, the exception's simple name from simpleNameOf, another
     * label, command.toHexString() and a closing label, so the exact bytes still reach the log.
     */
    @JvmStatic
    fun describeCommandSafe(command: ApduCommand): String {
        return try {
            describeCommand(command)
        } catch (e: Exception) {
            StringBuilder(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699701.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()
                )
            )
                .append(simpleNameOf(e))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a8.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar()
                    )
                )
                .append(command.toHexString())
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e10).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
                    )
                )
                .toString()
        }
    }

    /**
     * Entry point for raw command bytes; ApduCommand.parse runs first. describeCommandSafe already
     * catches errors raised while describing, so this catch mainly receives parse failures. Its
     * fallback prints the input through HexUtils.toHex, because no ApduCommand exists to call
     * toHexString on.
     */
    @JvmStatic
    fun describeRawCommand(bytes: ByteArray): String {
        return try {
            describeCommandSafe(ApduCommand.parse(bytes))
        } catch (e: Exception) {
            StringBuilder(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69977a.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d234.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
                )
            )
                .append(simpleNameOf(e))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756bf).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()
                    )
                )
                .append(HexUtils.toHex(bytes))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a0.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
                    )
                )
                .toString()
        }
    }

    /**
     * Classifies the command by testing it against SeosApduFactory templates in a fixed sequence
     * and returning on the first match. When two templates share CLA, INS and P1 under
     * isSameCommandClass, the earlier branch wins. Most branches use isSameCommandClass; the
     * activate and deactivate branches use the stricter isSameHeader. Every result starts with
     * prefix.
     */
    private fun describeCommand(command: ApduCommand): String {
        // Holds the result of usesSecureMessaging(); together with isChained it only selects the
        // prefix text.
        val logicalChannel = command.usesSecureMessaging()
        val isChained = command.isChained()
        // Optional detail text filled by some branches. It is still empty when each branch starts,
        // because every branch that assigns it also returns.
        var followup = ""
        var prefix: String = ""
        // Four combinations map to prefixes: both flags, chained only, secure messaging only, and
        // neither, where prefix stays empty. The combined case is tested first; otherwise the
        // chained-only branch would also take commands that carry both flags.
        if (logicalChannel && isChained) {
            prefix = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699785.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e1b).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
            )
        } else if (isChained) {
            prefix = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e27).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar()
            )
        } else if (logicalChannel) {
            prefix = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756fa).toChar(),
                (0x9c699764.toInt() xor u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D()).toChar(),
                (0x7563d xor u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D()).toChar()
            )
        }
        // Template for selecting the Seos applet by AID. A match prints the incoming command's
        // data as hex, so the log shows the AID actually sent rather than the template's.
        val select = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())
        if (isSameCommandClass(select, command)) {
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69975a.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
                    )
                )
                .append(HexUtils.toHex(command.getData()))
                .toString()
        }

        // SELECT ADF: the data is decoded by describeObjects, which lists only the OID objects it
        // finds.
        val selectAdf = SeosApduFactory.selectAdfCommand(keyId, adfNames)
        if (isSameCommandClass(selectAdf, command)) {
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a9).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75636).toChar()
                    )
                )
                .append(describeObjects(command.getData()))
                .toString()
        }

        // LIST ADF template built with both boolean options false. P2 is then read from the
        // incoming command so its option bits can be reported.
        val listAdf = SeosApduFactory.listAdfCommand(false, false)
        if (isSameCommandClass(listAdf, command)) {
            // Header index 3 is P2, after CLA, INS and P1.
            val p2 = command.getHeader()[3]
            // Bits 0 and 1 of P2, as BitOperation numbers them, pick one of three followup labels.
            // Testing both bits first keeps the single-bit branches from claiming a P2 that has
            // both set. With neither bit set, followup stays empty.
            if (BitOperation.isBitSet(p2, 0) && BitOperation.isBitSet(p2, 1)) {
                followup = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
                )
            } else if (BitOperation.isBitSet(p2, 0)) {
                followup = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2cc.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                )
            } else if (BitOperation.isBitSet(p2, 1)) {
                followup = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7567b).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar()
                )
            }
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d253.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()
                    )
                )
                .append(followup)
                .toString()
        }

        // SELECT global ADF with response: String.format receives prefix and the P2 byte, in that
        // order, as its only arguments.
        val selectGlobalWithResponse = SeosApduFactory.selectGlobalAdfWithResponseCommand(keyId)
        if (isSameCommandClass(selectGlobalWithResponse, command)) return String.format(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69979b.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c1).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
            ),
            prefix, command.getHeader()[3]
        )

        // Plain SELECT global ADF: prefix and a fixed label, no bytes.
        val selectGlobal = SeosApduFactory.selectGlobalAdfCommand()
        if (isSameCommandClass(selectGlobal, command)) return prefix + u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e4d).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2b5.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar()
        )

        // GET CHALLENGE is matched against a template built with empty data. The incoming data is
        // parsed as TLV to choose the followup label.
        val getChallenge = SeosApduFactory.getChallengeCommand(keyId, byteArrayOf())
        if (isSameCommandClass(getChallenge, command)) {
            val tlv = parseTlv(command)
            if (tlv != null) {
                // The response tag is checked before the card tag, so data holding both gets the
                // response-tag label. If parsing gave null or neither tag is present, followup
                // stays empty.
                if (tlv.has(TlvParser.responseTag)) followup =
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d27c.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997fa.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                    )
                else if (tlv.has(TlvParser.cardTag)) followup =
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699712.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar()
                    )
            }
            // Format arguments in order: prefix, followup, P2 and the data as hex. Java's
            // String.format ignores surplus arguments but throws when a specifier has no argument.
            return String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75686).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()
                ),
                prefix, followup, command.getHeader()[3], HexUtils.toHex(command.getData())
            )
        }

        // GET DATA matched against a template with no tags. The detail depends on the first data
        // byte.
        val getDataCmd = SeosApduFactory.getDataCommand(dataTags)
        if (isSameCommandClass(getDataCmd, command)) {
            // hasCommandData guarantees at least one byte, so reading data[0] stays in range.
            if (hasCommandData(command)) {
                val data: ByteArray = command.getData()
                val firstByte = data[0]
                // Example: data 5C 02 01 02 gives the label plus the hex of 01 02, because
                // copyOfRange starts at index 2. With the single byte 5C, copyOfRange(data, 2, 1)
                // throws IllegalArgumentException, and describeCommandSafe returns its fallback
                // line.
                if (firstByte.toInt() == DATA_TAG_INSTANCE_OID) {
                    followup = StringBuilder(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699717.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69977f.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
                        )
                    )
                        .append(HexUtils.toHex(Arrays.copyOfRange(data, 2, data.size)))
                        .toString()
                } else if (firstByte.toInt() == DATA_TAG_BINARY_DATA) {
                    // Example: data 4D 0A 0B gives the label plus the hex of 0A 0B. Any first byte
                    // other than the two constants leaves followup empty.
                    followup = StringBuilder(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d279.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()
                        )
                    )
                        .append(HexUtils.toHex(Arrays.copyOfRange(data, 1, data.size)))
                        .toString()
                }
            }
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e33).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()
                    )
                )
                .append(followup)
                .toString()
        }

        // PUT DATA: describeSeosObject reports the tag and value of the first object in the data.
        // It returns an empty string when there is no data or the object cannot be read.
        val putDataCommandCmd = SeosApduFactory.putDataCommand()
        if (isSameCommandClass(putDataCommandCmd, command)) {
            val objectType = describeSeosObject(command)
            // The else branch keeps followup as it is, which is empty here. An unreadable object
            // therefore only drops the detail instead of producing an error.
            followup = if (!objectType.isEmpty()) StringBuilder(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d276.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7569e).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
                )
            ).append(objectType).toString() else followup

            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e31).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
                    )
                )
                .append(followup)
                .toString()
        }

        // AMR command: the data is printed as raw hex without decoding.
        val amr = SeosApduFactory.amrCommand()
        if (isSameCommandClass(amr, command)) return (StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b8.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
                )
            )
            .append(HexUtils.toHex(command.getData()))
            .toString())

        // REMOVE APPLICATION: lists the OIDs found in the data; objects of other types do not
        // appear.
        val removeApp = SeosApduFactory.removeApplicationCommand(removeAppOid)
        if (isSameCommandClass(removeApp, command)) return (StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ff).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ec1).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                )
            )
            .append(describeObjects(command.getData()))
            .toString())

        // GET RESPONSE template built with StatusWord.BYTES_REMAINING; only its header takes part
        // in the comparison.
        val getResponse = SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING)
        if (isSameCommandClass(getResponse, command)) {
            var arg = followup
            // getLe() may return null, in which case arg keeps the empty followup and only the
            // label is printed. Any non-null Le, including zero, is formatted into the label.
            val le0 = command.getLe()
            if (le0 != null) arg = String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699779.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2d6.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee7).toChar()
                ),
                le0
            )
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75604).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699792.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar()
                    )
                )
                .append(arg)
                .toString()
        }

        // From here the activate and deactivate templates use isSameHeader, so all four header
        // bytes must match. A command differing only in P2 falls through to later branches or to
        // the default.
        val activateAdf = SeosApduFactory.activateAdfCommand(removeAppOid.seosData(), false)
        if (isSameHeader(activateAdf, command)) return (StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699761.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
                )
            )
            .append(describeObjects(command.getData()))
            .toString())

        // Because isSameHeader compares whole headers, activate global and its one-time variant
        // are told apart by their full headers. If two headers were identical, the earlier branch
        // would win.
        val activateGlobal = SeosApduFactory.activateGlobal()
        if (isSameHeader(activateGlobal, command)) return prefix + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d240.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
        )

        val activateGlobalOneTime = SeosApduFactory.activateGlobalOneTime()
        if (isSameHeader(activateGlobalOneTime, command)) return prefix + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7562d).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()
        )

        // Deactivate ADF mirrors activate ADF: it needs a full header match and lists OIDs from
        // the data.
        val deactivateAdf = SeosApduFactory.deactivateAdfCommand(removeAppOid.seosData(), false)
        if (isSameHeader(deactivateAdf, command)) return (StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69978a.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69978d.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
                )
            )
            .append(describeObjects(command.getData()))
            .toString())

        val deactivateGlobal = SeosApduFactory.deactivateGlobalCommand()
        if (isSameHeader(deactivateGlobal, command)) return prefix + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756af).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699739.toInt()).toChar()
        )

        // AKE: detail is added only when parsing succeeded and the TLV holds both tag 160 and the
        // response tag. Otherwise followup stays empty and the output still shows prefix and P2.
        val ake = SeosApduFactory.akeCommand(keyId)
        if (isSameCommandClass(ake, command)) {
            val tlv = parseTlv(command)
            if (tlv != null && tlv.has(SeosTag(160))) {
                val responseTag = TlvParser.responseTag
                if (tlv.has(responseTag)) {
                    val cardData: ByteArray? = tlv.get(SeosTag(160))
                    val responseData: ByteArray? = tlv.get(responseTag)
                    // Each value is cut to the first 16 characters of its hex string, that is 8
                    // bytes at two hex characters per byte. A shorter value makes substring throw,
                    // and describeCommandSafe then prints its fallback with the full command hex.
                    followup = StringBuilder(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699784.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699756.toInt()).toChar(),
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar()
                        )
                    )
                        .append(HexUtils.toHex(cardData).substring(0, 16))
                        .append(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                "",
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ed4).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75622).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
                            )
                        )
                        .append(HexUtils.toHex(responseData).substring(0, 16))
                        .append(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                                "",
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c4.toInt()).toChar(),
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699739.toInt()).toChar()
                            )
                        )
                        .toString()
                }
            }
            // Format arguments in order: prefix, followup, P2.
            return String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699789.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()
                ),
                prefix, followup, command.getHeader()[3]
            )
        }

        // General authenticate ECC: the response tag is preferred, and the alternate tag is tried
        // only when it is absent. Either value is cut to its first 16 hex characters; a shorter
        // value throws into the safe wrapper.
        val genAuthEcc = SeosApduFactory.generalAuthenticateEcc(keyId)
        if (isSameCommandClass(genAuthEcc, command)) {
            val tlv = parseTlv(command)
            if (tlv != null) {
                val responseTag = TlvParser.responseTag
                if (tlv.has(responseTag)) {
                    followup = StringBuilder(
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                            "",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699769.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar()
                        )
                    )
                        .append(HexUtils.toHex(tlv.get(responseTag)).substring(0, 16))
                        .append(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                                "",
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756bf).toChar(),
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
                            )
                        )
                        .toString()
                } else {
                    val alternateTag = TlvParser.alternateTag
                    if (tlv.has(alternateTag)) {
                        followup = StringBuilder(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                "",
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756c7).toChar(),
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a7.toInt()).toChar(),
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()
                            )
                        )
                            .append(HexUtils.toHex(tlv.get(alternateTag)).substring(0, 16))
                            .append(
                                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                                    "",
                                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef7).toChar(),
                                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
                                )
                            )
                            .toString()
                    }
                }
            }
            return String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699795.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar()
                ),
                prefix, followup, command.getHeader()[3]
            )
        }

        // Terminal-mode general authenticate: a non-null TLV parse is required before any detail
        // is set, even for the exact-data comparison below.
        val genAuthTerminal = SeosApduFactory.generalAuthenticateEccTerminalMode(keyId)
        if (isSameCommandClass(genAuthTerminal, command)) {
            val tlv = parseTlv(command)
            if (tlv != null) {
                // The whole data, as hex, is compared with a fixed string using ==. An exact match
                // gives a fixed followup and skips the tag checks. The comparison is
                // case-sensitive, so it depends on the letter case HexUtils produces.
                val dataHex = HexUtils.toHex(command.getData())
                if (u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar()
                    ) == dataHex
                ) followup = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e64).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75636).toChar()
                )
                else {
                    // Same preference as the ECC branch: response tag first, then alternate tag,
                    // each cut to 16 hex characters.
                    val responseTag = TlvParser.responseTag
                    if (tlv.has(responseTag)) {
                        followup = StringBuilder(
                            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                                "",
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e4f).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar()
                            )
                        )
                            .append(HexUtils.toHex(tlv.get(responseTag)).substring(0, 16))
                            .append(
                                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                    "",
                                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69971b.toInt()).toChar(),
                                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7569a).toChar(),
                                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
                                )
                            )
                            .toString()
                    } else {
                        val alternateTag = TlvParser.alternateTag
                        if (tlv.has(alternateTag)) {
                            followup = StringBuilder(
                                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                    "",
                                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2aa.toInt()).toChar(),
                                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7562b).toChar(),
                                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()
                                )
                            )
                                .append(HexUtils.toHex(tlv.get(alternateTag)).substring(0, 16))
                                .append(
                                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                                        "",
                                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e40).toChar(),
                                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d294.toInt()).toChar(),
                                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                                    )
                                )
                                .toString()
                        }
                    }
                }
            }
            // Format arguments in order: prefix, followup, P2.
            return String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e38).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b9.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                ),
                prefix,
                followup,
                command.getHeader()[3]
            )
        }

        // Admin SELECT ADF, built with the same empty name list; the data is decoded to OIDs.
        val adminSelectAdf = SeosApduFactory.adminSelectAdfCommand(adfNames)
        if (isSameCommandClass(adminSelectAdf, command)) {
            return StringBuilder(prefix)
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d280.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar()
                    )
                )
                .append(describeObjects(command.getData()))
                .toString()
        }

        // Clear file system: prefix and a fixed label only.
        val clear = SeosApduFactory.clearFileSystemCommand()
        if (isSameCommandClass(clear, command)) return prefix + u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997a0.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699739.toInt()).toChar()
        )

        // Initialize file system: the data is printed as raw hex.
        val initFs = SeosApduFactory.initializeFileSystemCommand(byteArrayOf())
        if (isSameCommandClass(initFs, command)) return (StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a5).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e8).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
                )
            )
            .append(HexUtils.toHex(command.getData()))
            .toString())

        // Default
        return StringBuilder(prefix)
            .append(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997e7.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e6e).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar()
                )
            )
            .append(command.toHexString())
            .toString()
    }

    /**
     * Entry point for parsed responses. Unlike the command fallbacks, its fallback holds only
     * labels and the exception's simple name, with no bytes from the result.
     */
    @JvmStatic
    fun describeResultSafe(result: ApduResult): String {
        return try {
            describeResult(result)
        } catch (e: Exception) {
            StringBuilder(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ea.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ed1).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                )
            )
                .append(simpleNameOf(e))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699777.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699761.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar()
                    )
                )
                .toString()
        }
    }

    /**
     * Entry point for raw response bytes. describeResultSafe handles its own errors, so this catch
     * receives failures from constructing ApduResult. Its fallback shows the input through
     * HexUtils.toHex.
     */
    @JvmStatic
    fun describeRawResult(bytes: ByteArray): String {
        return try {
            describeResultSafe(ApduResult(bytes))
        } catch (e: Exception) {
            StringBuilder(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699794.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
                )
            )
                .append(simpleNameOf(e))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75605).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756d5).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
                    )
                )
                .append(HexUtils.toHex(bytes))
                .append(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699799.toInt()).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2e2.toInt()).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
                    )
                )
                .toString()
        }
    }

    /**
     * Builds the response text from three parts: a trimmed form of the status word's toString, a
     * label followed by the status hex, and a details part. The details part appears only when the
     * result has data and is formatted from the data length, not the data itself.
     */
    private fun describeResult(result: ApduResult): String {
        var details: String = ""
        // details stays empty for a response without data, so nothing follows the status hex.
        if (result.hasData()) details = String.format(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75601).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75652).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()
            ),
            result.data().size
        )
        // The status toString is cut between two marker strings located with indexOf. The start
        // marker stays at the front of the kept text and the end marker is excluded. If either
        // marker is missing, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, as it does when the end marker comes first;
        // describeResultSafe catches both cases.
        var statusFormatted = result.status().toString()
        statusFormatted = statusFormatted.substring(
            statusFormatted.indexOf(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e36).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699739.toInt()).toChar()
                )
            ),
            statusFormatted.indexOf(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2b8.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d246.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar()
                )
            )
        )
        // Three literal replacements run in order: the first two delete their target text and the
        // third swaps one text for another. Each replace changes every occurrence and does not
        // treat its argument as a regex.
        statusFormatted = statusFormatted
            .replace(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
                ),
                ""
            )
            .replace(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75627).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef3).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee0).toChar()
                ),
                ""
            )
            .replace(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69973f.toInt()).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ef).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699734.toInt()).toChar()
                ),
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e9b).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a6.toInt()).toChar(),
                    (0x9c699731.toInt() xor u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D()).toChar()
                )
            )
        return statusFormatted +
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e42).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
            ) +
            result.status().toHexString() +
            details
    }

    /**
     * Strict match: rebuilds the template without data but with the command's own secure-messaging
     * and chaining flags, then requires every header byte to be equal.
     */
    private fun isSameHeader(expected: ApduCommand, command: ApduCommand): Boolean {
        val copy = expected.copyWithoutData(command.usesSecureMessaging(), command.isChained())
        return Arrays.equals(command.getHeader(), copy.getHeader())
    }

    /**
     * Looser match used by most branches: first the full header as in isSameHeader, then a
     * fallback that ignores P2. Example: headers that differ only in their fourth byte still
     * match. This lets variants with different P2 options, such as the LIST ADF bits read later,
     * reach their branch.
     */
    private fun isSameCommandClass(expected: ApduCommand, command: ApduCommand): Boolean {
        val copy = expected.copyWithoutData(command.usesSecureMessaging(), command.isChained())
        if (Arrays.equals(command.getHeader(), copy.getHeader())) return true
        // Compare first 3 header bytes (CLA, INS, P1)
        val actualKey: ByteArray = byteArrayOf(
            copy.getHeader()[0], copy.getHeader()[1],
            copy.getHeader()[2]
        )
        // Arrays.equals is symmetric, so it does not matter which key comes from the command and
        // which from the template. Building the keys needs headers of at least three bytes.
        val expectedKey: ByteArray = byteArrayOf(
            command.getHeader()[0], command.getHeader()[1],
            command.getHeader()[2]
        )
        return Arrays.equals(actualKey, expectedKey)
    }

    /**
     * Passes the TLV encoding of the OID to j8.u.h and returns the a_6 value of the result.
     * describeObjects applies it to each OID it finds.
     */
    private fun formatOid(oid: Oid): String = j8.u.h(oid.tlvEncode()).a_6

    /**
     * True only for non-null, non-empty data. parseSeosObject, parseTlv and the GET DATA branch
     * check it before reading bytes.
     */
    private fun hasCommandData(command: ApduCommand): Boolean =
        !(command.getData() == null || command.getData()!!.size == 0)

    /**
     * Formats the first Seos object in the command data with its tag and hex value through
     * String.format. It returns an empty string when parseSeosObject gives null, and the PUT DATA
     * branch uses that to decide whether to add detail.
     */
    private fun describeSeosObject(command: ApduCommand): String {
        val obj = parseSeosObject(command)
        return if (obj != null)
            String.format(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ef4).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                ),
                obj.seosTag().tag(),
                HexUtils.toHex(obj.seosData()))
        else
            ""
    }

    /**
     * Reads one object from the start of the data. Only IOException becomes null; any other
     * exception from reading propagates up to describeCommandSafe.
     */
    private fun parseSeosObject(command: ApduCommand): SeosObject? = if (hasCommandData(command)) try {
        SeosInputStream(command.getData()).readObject()
    } catch (ignore: IOException) {
        null
    } else null

    /**
     * Parses the whole data with TlvParser. Any Exception, and also null or empty data, gives
     * null, so callers check for null before looking up tags.
     */
    private fun parseTlv(command: ApduCommand): TlvParser? = if (hasCommandData(command)) try {
        TlvParser.parse(command.getData())
    } catch (ignore: Exception) {
        null
    } else null

    /**
     * Decodes the data as a run of Seos objects and joins the formatted OIDs with a fixed
     * separator; objects that are not Oid are dropped by mapNotNull. If the stream reports nothing
     * available, the sequence is empty and the result is an empty string.
     */
    private fun describeObjects(data: ByteArray): String {
        val result: String = try {
            val inputStream: SeosInputStream = SeosInputStream(data)
            // Reads the objects one after another until the stream is exhausted
            object : Iterator<SeosObject> {
                // available() > 0 is the only stop condition, so each readObject call must consume
                // bytes for the iteration to end.
                override fun hasNext(): Boolean = inputStream.available() > 0

                override fun next(): SeosObject = inputStream.readObject()
            }.asSequence()
                .mapNotNull { o -> if (o is Oid) formatOid(o) else null }
                .joinToString(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2f1.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75636).toChar()
                    )
                )
        } catch (ignore: IOException) {
            // The sequence is lazy and is only evaluated inside joinToString within the try. An
            // IOException at any point therefore discards OIDs already read and returns this fixed
            // label instead.
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d28a.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()
            )
        }
        return result
    }
}
